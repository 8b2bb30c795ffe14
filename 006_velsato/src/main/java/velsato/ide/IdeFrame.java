package velsato.ide;

import velsato.util.plugin.view.IStatusContributionItem;

import org.eclipse.jface.action.CoolBarManager;
import org.eclipse.jface.action.MenuManager;

/**
 * IdeFrame provides the basic operations for the IDE application frame.
 */
public interface IdeFrame {
  /**
   * Creates the specified editor panel.
   *
   * @param panelIndex The panel assignment.
   * @param lifecycle A lifecycle listener.
   * @return The newly generated panel.
   */
  TabFolderPanel createPanel(
    int panelIndex, final NavigatorLifecycleListener lifecycle
  );

  /**
   * Sets the visibility of the specified editor panel at runtime.
   *
   * @param panelIndex The index of the panel, which should be
   * changed.
   * @param visible A boolean indicating the visibility of the
   * panel.
   */
  void setPanelVisible(final int panelIndex, final boolean visible);

  /**
   * Adds a panel that is already built. createPanel instead builds one from a panel index and a
   * lifecycle listener.
   */
  void addPanel(final TabFolderPanel folder);

  /**
   * Sets the title bar at runtime.
   *
   * @param title The window title.
   */
  void setTitle(final String title);

  /**
   * Gets the cool bar (button bar) manager.
   *
   * @return The cool bar manager.
   */
  CoolBarManager getCoolBarManager();

  /**
   * Gets the menu bar manager.
   *
   * @return The main menu.
   */
  MenuManager getMenuBarManager();

  /**
   * Refresh the window layout.
   */
  void refreshLayout();

  /**
   * Sets the status items.
   *
   * @param items Sets the items, which should appear in the status line.
   */
  void setStatusItems(IStatusContributionItem[] items);

  /**
   * Removes the specified editor panel at runtime.
   *
   * @param panelIndex The index of the panel, which should be
   *  disposed.
   */
  void removePanel(int panelIndex);
}
