package velsato.util.plugin.view.action;

import velsato.util.display.ImageStream;
import velsato.util.plugin.view.IViewAdapter;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ResourceBundle;

/**
 * Allows any implementer to handle this kind of abstraction as action.
 */
public interface IViewAction {

	/**
	 * Each location is a distinct power of two, so a set of locations fits in one int as a bit
	 * mask. For example, MAIN_MENU_BAR | BUTTON_BAR_TOP_LEFT = 5.
	 */
	public final static int MAIN_MENU_BAR = 1;
	public final static int CONTEXT_MENU = 2;
	public final static int BUTTON_BAR_TOP_LEFT = 4;
	public final static int BUTTON_BAR_TOP_RIGHT = 8;
	public final static int BUTTON_BAR_LEFT_TOP = 16;
	/**
	 * A new location must take the next unused bit (64) so that it overlaps none of these when
	 * locations are combined.
	 */
	public final static int BUTTON_BAR_LEFT_BOTTOM = 32;

	/**
	 * Return the text which should be displayed in the menu / button.
	 * @return the text of the action.
	 */
	public String getText();

	/**
	 * The tool tip text which should be displayed.
	 * @return the tool tip text of the action.
	 */
	public String getToolTipText();

	/**
	 * The icon which should be displayed in the menu / button.
	 * @return the raw image data (with meta data) of the action in a normal state.
	 */
	public ImageStream getIcon();

	/**
	 * The icon which should be displayed in the menu / button if the button or the menu item is selected (activated).
	 * @return the raw image data (with meta data) of the action in a activated or selected state.
	 */

	public ImageStream getActivatedIcon();

	/**
	 * Get information where the icon should be displayed.
	 * @param location one of MAIN_MENU_BAR, CONTEXT_MENU, BUTTON_BAR_TOP_LEFT, BUTTON_BAR_TOP_RIGHT, BUTTON_BAR_LEFT_TOP or BUTTON_BAR_LEFT_BOTTOM.
	 * @return TRUE if the action should be displayed in this location.
	 */
	public boolean isLocation(int location);

	/**
	 * Add the icon to be displayed in this location.
	 * @param location one of MAIN_MENU_BAR, CONTEXT_MENU, BUTTON_BAR_TOP_LEFT, BUTTON_BAR_TOP_RIGHT, BUTTON_BAR_LEFT_TOP or BUTTON_BAR_LEFT_BOTTOM.
	 */
	public void addLocation(int location);

	/**
	 * Get parent menu of the action.
	 * @return the parent menu (a ActionMenu) of this action.
	 */
	public IViewMenu getParent();

	/**
	 * Set the parent menu of this action.
	 * @param parent a ActionMenu.
	 */
	public void setParent(IViewMenu parent);

	/**
	 * Set the parent view of this action.
	 * @param parentView a ViewAdapter.
	 */
	public void setParentView(IViewAdapter parentView);

	/**
	 * Get the (view depending) id of the action.
	 * @return the id of this action inside the view.
	 */
	public String getID();

	/**
	 * Check if the acition is presently enabled.
	 * @return TRUE if the action is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Set the enabled state of the action.
	 * @param enabled TRUE to enable the action.
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Set the selection state of the action (same as pressing the action button / menu item).
	 * @param selected TRUE if action is selected.
	 */
	public void setSelected(boolean selected);

	/**
	 * Set the value of the action. This feature allows to put persistant arguments to the action.
	 * @param value arbitrary object data.
	 */
	public void setValue(Object value);

	/**
	 * Set a resource bundle. 
	 * @param resourceBundle a ResourceBundle.
	 */
	public void setResourceBundle(ResourceBundle resourceBundle);

	/**
	 * @return Returns the resourceBundle.
	 */
	public ResourceBundle getResourceBundle();

	/**
	 * Set a different image loader. 
	 * @param imageLoader an ImageLoader.
	 */
	public void setImageLoader(ImageLoader imageLoader);

	/**
	 * @return Returns the imageLoader.
	 */
	public ImageLoader getImageLoader();
}
