package velsato.util.plugin.view.action;

import velsato.util.plugin.view.IActionListener;

/**
 * Allows any implementer to handle this kind of abstraction as action.
 */
public interface IViewActionItem extends IViewAction {

	/**
	 * The types are consecutive numbers rather than bits, so an action has exactly one type and
	 * types cannot be combined. For example, TYPE_RADIO | TYPE_CHECK equals TYPE_DROP_DOWN.
	 */
	public final static int TYPE_NORMAL = 0;
	public final static int TYPE_RADIO = 1;
	public final static int TYPE_CHECK = 2;
	public final static int TYPE_DROP_DOWN = 3;

	/**
	 * Add one listener to this type of action.
	 * @param listener an ActionListener.
	 */
	public void addActionListener(IActionListener listener);

	/**
	 * Remove the listener.
	 * @param listener the ActionListener to remove.
	 */
	public void removeActionListener(IActionListener listener);

	/**
	 * Remove all listeners.
	 */
	public void removeAllListeners();

	/**
	 * Runs this <code>Action</code>'s command.
	 */
	public void run();

	/**
	 * Fire the run event.
	 */
	public void fireRunEvent();

	/**
	 * Get the short cut for the action.
	 * @return "" or the short cut of the action.
	 */
	public String getShortCut();

	/**
	 * Get type information.
	 * @return TYPE_NORMAL, TYPE_RADIO, TYPE_CHECK or TYPE_DROP_DOWN.
	 */
	public int getType();

	/**
	 * Check if the acition is presently selected.
	 * @return TRUE if the action is selected.
	 */
	public boolean isSelected();

	/**
	 * Set the selected state of the action.
	 * @param selected TRUE to mark the action as selected.
	 */
	public void setSelected(boolean selected);

	/**
	 * Set the drop down menu.
	 * @param dropDownMenu the ActionMenu for drop down display.
	 */
	public void setDropDownMenu(IViewMenu dropDownMenu);

	/**
	 * Get the drop down menu.
	 * @return the ActionMenu of or null if a menu is not supported or not set.
	 */
	public IViewMenu getDropDownMenu();

}
