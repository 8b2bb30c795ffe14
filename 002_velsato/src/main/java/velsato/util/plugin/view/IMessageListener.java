package velsato.util.plugin.view;

/**
 * Shows a view's messages to the user. type holds SWT style bits (buttons); the answer is the
 * SWT code of the button pressed.
 */
public interface IMessageListener
{
	public int showMessage(String message, int type);

	public int showError(String message, int type);

	public int showQuestion(String message, int type);
}
