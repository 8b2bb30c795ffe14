/*
 * Navigator that also accepts a Project and a selection list, answers a child-selection query for
 * an object, and exposes its AbstractProjectLayer.
 */
package velsato.ide;

import java.util.List;

import velsato.framework.frame.navigators.INavigator;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.Project;

public abstract interface ProjectNavigator
  extends INavigator
{
  public abstract void setProject(Project paramProject);

  public abstract boolean isChildSelected(Object paramObject);

  public abstract void setSelection(List paramList);

  public abstract AbstractProjectLayer getProjectLayer();
}
