package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action that shows the device browser.
 */
public final class DeviceBrowserAction extends Action {

  /**
   * Set once in the constructor; run delegates to it.
   */
  private INavigatorManager navigatorManager;
  /** the resource bundle where the strings are loaded from */
  private static final ResourceBundle resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.ide.action");

  /** the image loader where the images are loaded from */
  private static final ImageLoader imageLoader = ImageLoaderFactory
      .getImageLoader("velsato.ide.action");

  /**
   * @param navigatorManager the manager that shows the device browser
   */
  public DeviceBrowserAction(final INavigatorManager navigatorManager) {
    this.navigatorManager = navigatorManager;
    // Image and texts come from the velsato.ide.action bundle and loader, which are loaded once
    // per class.
    setImageDescriptor(imageLoader.getImageDescriptor("device_perspective.gif"));
    setText(resourceBundle.getString("menu.show.device.browser"));
    setToolTipText(resourceBundle.getString("menu.show.device.browser.tooltip"));
    // Fixed id so contribution managers can find this action by id.
    setId("devicebrowser");
  }

  /**
   * {@inheritDoc}
   * 
   * @see org.eclipse.jface.action.Action#run()
   */
  @Override
  public final void run() {
    navigatorManager.showDeviceBrowser();
  }

}
