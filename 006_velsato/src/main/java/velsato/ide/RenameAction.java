package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * this action is used to rename a file that exists
 */
public final class RenameAction extends Action {
	
	/**
	 * the project navigator view that runs this action
	 */
	private ProjectTableNavigator  manager;
	
	/**
	 * projectNavigator views resource bundle that holds all translatable messages
	 */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	
	/**
	 * setting state ; init action
	 * @param manager the ProjectNavigator view that runs this action
	 */
	public RenameAction(ProjectTableNavigator manager) {
		this.manager = manager;
		// The action starts disabled and does nothing from the menu until something enables it.
		setEnabled(false);
	    setText(bundle.getString("menu.rename"));
	}
	
	/**
	 * Runs the action.<p>
	 * delegates execution to ProjectTableNavigator
	 */
	public final void run() {
		// The work is done entirely by the navigator.
		manager.rename();
	}
}
