/*
 * A callback for ItemChangedEvent, registered on status items through addItemChangedListener.
 */
package velsato.util.plugin.view;

public interface IItemChangedListener
{
	public void itemChanged(ItemChangedEvent ce);
}
