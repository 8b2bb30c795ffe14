/*
 * A callback for ViewActionEvent, whose type is one of the bit-flag action constants.
 */
package velsato.util.plugin.view;

public interface IActionListener
{
	public void onActionEvent(ViewActionEvent ae);
}
