/*
 * A final DeviceException subtype with no state of its own, built with or without a message.
 */
package velsato.ide;

public final class ConfigModeException extends DeviceException
{
	private static final long serialVersionUID = 1L;

	public ConfigModeException()
	{
		super();
	}

	public ConfigModeException(final String msg)
	{
		super(msg);
	}
}
