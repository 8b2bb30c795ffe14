package velsato.util.plugin.view.action;

/**
 * The Interface allows any implementer to handle menu definitions of a view.
 */
public interface IViewMenu extends IViewAction {

	/**
	 * Get all included actions.
	 * @return an array of ViewAction.
	 */
	public IViewAction[] getActions();

	/**
	 * Add the action to this menu.
	 * @param action an ViewAction.
	 */
	public void addAction(IViewAction action);

	/**
	 * Insert the action in this menu.
	 * @param action an ViewAction.
	 * @param index the position where the action is inserted
	 */
	public void insertAction(IViewAction action, int index);

	/**
	 * Insert the action in the menu behind the action with ID
	 * @param action an ViewAction.
	 * @param id String
	 */
	public void insertActionAfter(IViewAction action, String id);
	/**
	 * Insert the action in the menu before the action with ID
	 * @param action an ViewAction.
	 * @param id String
	 */
	public void insertActionBefore(IViewAction action, String id);
	
	/**
	 * Insert the action in the menu behind the given action
	 * @param action an ViewAction.
	 * @param beforeAction the action after which it is inserted
	 */
	public void insertActionAfter(IViewAction action, IViewAction beforeAction);
	/**
	 * Insert the action in the menu before the given action
	 * @param action an ViewAction.
	 * @param afterAction the action before which it is inserted
	 */
	public void insertActionBefore(IViewAction action, IViewAction afterAction);
	
	/**
	 * find the Action with ID 
	 */
	public IViewAction findActon(String id);
	
	/**
	 * Remove the action from this menu.
	 * @param action an ViewAction.
	 */
	public void removeAction(IViewAction action);

}
