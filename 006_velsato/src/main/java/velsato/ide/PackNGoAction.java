/*
 * Wires a menu action to the project navigator's packNGo operation.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Menu action with id "packngo"; its icon and label come from the velsato.ide.action resources.
 */
public final class PackNGoAction extends Action
{
  private ProjectTableNavigator project;
  /**
   * The bundle and image loader are static, so they are looked up once for all instances of this
   * action.
   */
  private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");

  public PackNGoAction(ProjectTableNavigator project)
  {
    this.project = project;

    setImageDescriptor(imageLoader.getImageDescriptor("packngo.gif", 16, 16));
    setText(bundle.getString("menu.pack.n.go"));
    setId("packngo");
  }

  /**
   * The action keeps only the navigator reference; all work happens in its packNGo method.
   */
  @Override
  public final void run()
  {
    this.project.packNGo();
  }
}
