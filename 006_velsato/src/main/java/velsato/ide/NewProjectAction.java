package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * Drop-down action of the project navigator that creates a new project and
 * implements <code>IAction</code> and <code>IMenuCreator</code>.
 */
public final class NewProjectAction extends Action implements IMenuCreator {

  /**
   * Field <code>owner</code>
   */
  private ProjectTableNavigator owner;

  /**
   * Field <code>menu</code>
   */
  private Menu menu;
  
  /**
   * Field <code>menuManager</code>
   */
  public MenuManager menuManager;

  /**
   * Field <code>bundle</code>
   */
  private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

  /**
   * Field <code>imageLoader</code>
   */
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ide.action");

  /**
   * Creates new instance with the <code>ProjectNavigator</code>-super node.
   * 
   * @param projectNavigator the project navigator.
   */
  public NewProjectAction(ProjectTableNavigator projectNavigator) {
    // The text starts empty and is filled from the bundle below. AS_DROP_DOWN_MENU makes this
    // object the menu creator for the drop-down.
    super("", IAction.AS_DROP_DOWN_MENU);
    owner = projectNavigator;

    // set the image
    setImageDescriptor(imageLoader.getImageDescriptor("file_new.gif"));
    setText(bundle.getString("menu.new"));
    setToolTipText(bundle.getString("menu.new"));

    // set the menu items
    setMenuCreator(this);
  }

  /**
   * Disposes of this action.
   * 
   * @see org.eclipse.jface.action.IMenuCreator#dispose()
   */
  public final void dispose() {
    // Repeated calls, or calls made before any menu was created, do nothing.
    if (menu != null && !menu.isDisposed()) {
      menu.dispose();
    }
    menu = null;
  }

  /**
   * Returns a menu with the available actions.
   * 
   * @param parent the parent menu
   * @return the menu.
   * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
   */
  public final Menu getMenu(Control parent) {
    // The menu is built once and reused. menuManager must be set before the first call, or null is
    // returned. Later changes to menuManager do not rebuild it.
    if (menuManager != null && menu == null) {
      menu = menuManager.createContextMenu(parent);
    }
    return menu;
  }

  /**
   * Returns a menu with the available actions.
   * 
   * @param parent the parent menu
   * @return the menu.
   * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
   */
  public final Menu getMenu(Menu parent) {
    if (menuManager != null && menu == null) {
      // The drop-down menu is created as a child of the parent menu.
      menu = new Menu(parent);
      IContributionItem[] items = menuManager.getItems();
      for (int i = 0; i < items.length; i++) {
        items[i].fill(menu, -1);
      }
    }
    return menu;
  }

  /**
   * Adds a new <code>Project</code> into the workspace.
   */
  @Override
  public final void run() {

    // create a new project
    owner.createProject();
  }

}
