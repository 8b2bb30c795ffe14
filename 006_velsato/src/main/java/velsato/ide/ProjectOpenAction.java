/*
 * JFace action that asks the project navigator to load a project when run. Its icon, shortcut,
 * label and tooltip are set in the constructor from a resource bundle and image loader shared by
 * all instances.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class ProjectOpenAction extends Action 
{
  private ProjectTableNavigator project;
  
  private static final ResourceBundle bundle;
  private static final ImageLoader imageLoader;
    
  /**
   * Both lookups use the same key and run once, when the class loads.
   */
  static 
  {
    bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
    imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");
  }
  
  public ProjectOpenAction(ProjectTableNavigator project) 
  {
    this.project = project;
    setEnabled(true);
    setImageDescriptor(imageLoader.getImageDescriptor("file_open.gif"));
    setAccelerator((int)262223L);
    setText(bundle.getString("menu.open"));
    setToolTipText(bundle.getString("menu.open.tooltip"));
  }
  
  @Override
  public final void run() 
  {
    // Passes null for the first two arguments and true for the third.
    this.project.loadProject(null, null, true);
  }
}
