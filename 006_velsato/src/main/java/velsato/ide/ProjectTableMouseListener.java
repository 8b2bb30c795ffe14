/*
 * Turns a second left click on the already selected project row into a delayed rename. mouseDown
 * sets the navigator's mouseDown flag while any project is open, and the navigator's selection
 * handlers skip updating lastSelected while that flag is set. mouseUp clears the flag and compares
 * the clicked item's data with lastSelected. On a match it sets renameTimer and schedules a
 * RenameTask 500 ms later. Any other case records the clicked Project, or null, as lastSelected
 * and clears renameTimer.
 */
package velsato.ide;

import java.util.Vector;

import velsato.util.project.Project;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// Starts the rename timer when an already selected project is clicked again.
public final class ProjectTableMouseListener extends MouseAdapter {
  public final ProjectTableNavigator projectNavigator;

  public ProjectTableMouseListener(ProjectTableNavigator nav) {
    this.projectNavigator = nav;
  }

  public final void mouseDown(MouseEvent event) {
    if(event.button == 1) {
      Vector p = this.projectNavigator.openProjects;
      boolean empty = p.isEmpty();
      // The flag stays false when no project is open, so the selection handlers keep updating
      // lastSelected as usual.
      this.projectNavigator.mouseDown = !empty;
    }
  }

  public final void mouseUp(MouseEvent event) {
    if(event.button == 1) {
      Vector p = this.projectNavigator.openProjects;
      boolean empty = p.isEmpty();
      if(empty == false) {
        this.projectNavigator.mouseDown = false;
        Table table = this.projectNavigator.getContent().getTable();
        Point loc = new Point(event.x, event.y);
        TableItem item = table.getItem(loc);
        if(item != null) {
          Object data = item.getData();
          Project last = this.projectNavigator.lastSelected;
          // Identity check. A first click only stores the project, and a later click on the same
          // row starts the rename timer.
          if(data == last) {
            this.projectNavigator.renameTimer = true;
            Display display = Display.getDefault();
            RenameTask rTask = new RenameTask(this);
            // timerExec runs the task once on the UI thread after 500 ms. The task gets this
            // listener, which gives it access to the navigator.
            display.timerExec(500, rTask);
            return;
          } else {
            Object data2 = item.getData();
            if((data2 instanceof Project) != false) {
              this.projectNavigator.lastSelected = (Project) item.getData();
            } else {
              this.projectNavigator.lastSelected = null;
            }
            this.projectNavigator.renameTimer = false;
          }
        } else {
          this.projectNavigator.lastSelected = null;
          this.projectNavigator.renameTimer = false;
        }
      } else {
        this.projectNavigator.lastSelected = null;
        this.projectNavigator.renameTimer = false;
      }
    } else {
      // Any other button cancels a pending rename and forgets the last clicked project.
      this.projectNavigator.lastSelected = null;
      this.projectNavigator.renameTimer = false;
    }
  }
}
