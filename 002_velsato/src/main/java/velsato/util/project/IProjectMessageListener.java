package velsato.util.project;

/**
 * Shows messages of a project's layers to the user. type holds SWT style bits (icon, buttons);
 * the answer is the SWT code of the button pressed.
 */
public interface IProjectMessageListener {

	public int showMessage(String message, int type);
}
