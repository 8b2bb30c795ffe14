/*
 * Shows a two-pane browser view with devices on the left and their services on the right, both
 * built in the constructor over the frame's panes. The constructor turns the registered window
 * configuration inactive and cleanup turns it active again, so the two calls bracket the view's
 * life. Menus come from both navigators, device menus first, while status items come only from the
 * device navigator. The device navigator is refreshed only once a parent adapter has been set.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractView;
import velsato.util.plugin.view.IStatusContributionItem;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.action.IViewMenu;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.widgets.Composite;

public final class DeviceBrowser extends AbstractView {
  private DeviceNavigator deviceNavigator;
  private ServiceNavigator serviceNavigator;

  public DeviceBrowser(IViewFrame frame, IProperties properties,
  INavigatorManager navigatorManager, LinkerFactory context) {
    super(frame, properties);

    Configuration wr;
    // The registered console gives its port up while the device browser is open; cleanup takes
    // it back.
    if ((wr = IdeWindowRegistry.get()) != null) {
      wr.setActive(false);
    }

    // Create content
    m_frame.setBottomVisible(false);
    m_frame.setRightVisible(true);
    // The left pane gets 30 and the right pane 70 of the width; the device navigator is placed
    // left and the service navigator right.
    m_frame.setHorizontalWeights(30, 70);
    deviceNavigator = new DeviceNavigator((Composite)m_frame.getLeft(), this);
    deviceNavigator.setProperties(m_properties);
    serviceNavigator = new ServiceNavigator(
    (Composite)m_frame.getRight(), this, navigatorManager, context);
    serviceNavigator.setProperties(m_properties);
    // The two navigators hold each other, one through a setter and one through a field, so both
    // must exist before either link is made.
    serviceNavigator.setDeviceNavigator(deviceNavigator);
    deviceNavigator.serviceNavigator = serviceNavigator;
  }

  public final ImageLoader createImageLoader() {
    return ImageLoaderFactory.getImageLoader("velsato.ide.devicebrowser");
  }

  public final ResourceBundle createResourceBundle() {
    return ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");
  }

  public final void setParentAdapter(IViewAdapter parent) {
    super.setParentAdapter(parent);
    // The refresh comes after the superclass has taken the parent adapter, so the navigator works
    // with the view already attached.
    deviceNavigator.refreshAll();
  }

  public final void cleanup() {
    Configuration wr;
    // Cleanup only reactivates the configuration; it does not dispose the frame, which is done by
    // exit.
    if ((wr = IdeWindowRegistry.get()) != null) {
      wr.setActive(true);
    }
  }

  public final void createStatusBar() { }

  public final IViewMenu[] getActions() {
    IViewMenu[] deviceMenu = deviceNavigator.menuBar;
    IViewMenu[] serviceActions = serviceNavigator.m_actionItems;

    List menuList = new ArrayList();
    // Either array may be null and is then skipped; each menu receives this view's image loader
    // and resource bundle as it is added, and device menus come before service actions in the
    // result.
    for (int i = 0; deviceMenu != null && i < deviceMenu.length; i++) {
      menuList.add(deviceMenu[i]);
      deviceMenu[i].setImageLoader(m_imageLoader);
      deviceMenu[i].setResourceBundle(m_resourceBundle);
    }
    for (int i = 0; serviceActions != null && i < serviceActions.length; i++) {
      menuList.add(serviceActions[i]);
      serviceActions[i].setImageLoader(m_imageLoader);
      serviceActions[i].setResourceBundle(m_resourceBundle);
    }
    IViewMenu[] menu = new IViewMenu[menuList.size()];
    menuList.toArray(menu);

    return menu;
  }

  public final IStatusContributionItem[] getStatusContributionItems() {
    return deviceNavigator.m_itemList;
  }

  public final void createMenu() { }

  public final void onMenuSet() {
    serviceNavigator.onMenuSet();
    deviceNavigator.onMenuSet();
  }

  public final void onViewEvent(ViewEvent e) { }

  public final boolean exit() {
    // The frame is disposed and exit then always reports success.
    m_frame.dispose();
    return true;
  }

  public final boolean update() { return true; }
}
