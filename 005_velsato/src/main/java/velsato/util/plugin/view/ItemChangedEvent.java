/*
 * An event with only a source, passed to itemChanged when a status item changes.
 */
package velsato.util.plugin.view;

import java.util.EventObject;

public class ItemChangedEvent extends EventObject
{
	private static final long serialVersionUID = -397612045466957772L;

	public ItemChangedEvent(Object source) 
	{
		super(source);
	}
}
