/*
 * Wires a menu action to the project navigator's library export.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Menu action with id "exportlib"; its icon and label come from the velsato.ide.action resources.
 */
public final class ExportLibAction extends Action
{
  private ProjectTableNavigator project;
  /**
   * The bundle and image loader are static, so they are looked up once for all instances of this
   * action.
   */
  private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");

  public ExportLibAction(ProjectTableNavigator project)
  {
    this.project = project;
    setImageDescriptor(imageLoader.getImageDescriptor("export_lib.gif", 16, 16));
    setText(bundle.getString("menu.export.lib"));
    setId("exportlib");
  }

  /**
   * All export work happens in the navigator; the action keeps no state beyond that reference.
   */
  @Override
  public final void run()
  {
    this.project.exportLib();
  }
}
