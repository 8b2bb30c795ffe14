package velsato.ide;

/**
 * Sends text typed into the console to the device, off the display thread.
 */
public final class TextInputThread extends Thread
{
	private final Configuration$2 input;
	private final char[] chars;
	private final byte[] bytes;

	public TextInputThread(Configuration$2 input, char[] chars, byte[] bytes)
	{
		this.input = input;
		this.chars = chars;
		this.bytes = bytes;
	}

	@Override
	public final void run()
	{
		try {
			input.this$0.send(chars, bytes);
		}
		catch (DeviceException e) {
			input.this$0.onError(e.getMessage());
		}
	}
}
