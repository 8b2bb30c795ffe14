package velsato.ide;

/**
 * Sends text typed into the console to the device, off the display thread.
 */
public final class TextInputThread extends Thread
{
	private final ConsoleInputListener input;
	private final char[] chars;
	private final byte[] bytes;

	public TextInputThread(ConsoleInputListener input, char[] chars, byte[] bytes)
	{
		this.input = input;
		this.chars = chars;
		this.bytes = bytes;
	}

	@Override
	public final void run()
	{
		try {
			input.console.send(chars, bytes);
		}
		catch (DeviceException e) {
			input.console.onError(e.getMessage());
		}
	}
}
