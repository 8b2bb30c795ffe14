/*
 * Event whose source is a ProfileSource; the int argument is not stored.
 */
package velsato.ide;

import java.util.EventObject;

public final class ChangeEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	public ChangeEvent(ProfileSource source, int value)
	{
		super(source);
	}
}
