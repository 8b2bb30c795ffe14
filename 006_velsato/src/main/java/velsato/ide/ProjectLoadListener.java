/*
 * Waits for an event of type 1 from the navigator's own project layer, unregisters itself so it
 * reacts only once, and then selects the files listed in the FileAdder context on the SWT UI
 * thread. Directories are selected directly. For each other file, its parent path is added to the
 * expanded paths, and its project content is selected when the layer has any. Expanded items are
 * saved to the workspace properties when those exist; expansion, selection and column sizing are
 * applied afterwards.
 */
package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.project.IEditableContent;
import velsato.util.project.IProjectListener;
import velsato.util.project.ProjectEvent;

import org.eclipse.swt.widgets.Display;

public final class ProjectLoadListener
  implements IProjectListener
{
  public final FileAdder context;

  public ProjectLoadListener(FileAdder context)
  {
    this.context = context;
  }

  public final void onProjectEvent(ProjectEvent event)
  {
    if ((event.getType() != 1) || 
      (event.getAgentLayer() != this.context.navigator.m_projectLayer)) return;
    // The listener is removed before the UI work, so later events from the same layer are ignored.
    this.context.navigator.m_projectLayer.removeProjectListener(this);
    // syncExec blocks the calling thread until the runnable has finished on the UI thread.
    Display.getDefault().syncExec(
      new Runnable()
    {
      public final void run()
      {
        // With a null file list nothing is expanded, selected or resized.
        if (ProjectLoadListener.this.context.files != null) {
          List resources = new ArrayList();
          Iterator iter = ProjectLoadListener.this.context.files.iterator();
          while (iter.hasNext())
          {
            File file = (File)iter.next();
            if (file.isDirectory())
            {
              resources.add(file);
            } else {
              velsato.util.file.File ifile = new velsato.util.file.File(file);
              ProjectLoadListener.this.context.expandedPaths.add(ProjectLoadListener.this.context.navigator.makePath(ifile.getParentFile()));
              IEditableContent resource = ProjectLoadListener.this.context.navigator.m_projectLayer.getContent(ifile);
              // A file the layer has no content for is not selected, although its parent folder is
              // still added to the expanded paths.
              if (resource != null)
              {
                resources.add(resource);
              }
            }
          }
          if (ProjectLoadListener.this.context.navigator.m_workspaceProperties != null) {
            ProjectLoadListener.this.context.navigator.m_workspaceProperties.putList("expandedItems", ProjectLoadListener.this.context.navigator.m_expandedItems);
          }
          ProjectLoadListener.this.context.navigator.setExpandedPaths(ProjectLoadListener.this.context.expandedPaths);
          ProjectLoadListener.this.context.navigator.setSelection(resources);
          ProjectLoadListener.this.context.navigator.resizeColumnsInternal(true);
        }
      }
    });
  }
}
