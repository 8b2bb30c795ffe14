package velsato.ide;

/**
 * Passes calls on to a {@link UsbSerialPort}.
 */
public final class DelegateWrapper
{
	/* fields */
	private UsbSerialPort program;

	/* constructor */

	/**
	 * Constructor for setting up a new delegate.
	 *
	 * @param program -
	 *                The listener, that receives the calls.
	 */
	public DelegateWrapper(UsbSerialPort program)
	{
		this.program = program;
	}

	/* methods */
	/**
	 * Sets the timeout of the listener.
	 *
	 * @param time -
	 *                the timeout.
	 */
	public final void setDelay(long time) throws UsbException
	{
		// Forwards directly, so UsbException from the listener reaches the caller unchanged.
		program.setTimeout(time);
	}

	/**
	 * Starts a search of the listener with the given settings.
	 *
	 * @param dataBits -
	 *                Databits for the search.
	 * @param stopBits -
	 *                Stopbits for the search.
	 * @param parity -
	 *                Parity for the search.
	 */
	public final void dispatchEvent(DataBits2 dataBits, StopBits2 stopBits, Parity2 parity) throws UsbException
	{
		// The settings are passed through unchanged; the search itself belongs entirely to the
		// listener.
		program.search(dataBits, stopBits, parity);
	}

}
