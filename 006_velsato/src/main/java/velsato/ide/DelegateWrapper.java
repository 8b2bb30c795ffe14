package velsato.ide;

/**
 * Passes calls on to a {@link UsbSerialPort}.
 */
public final class DelegateWrapper
{
	/* fields */
	private UsbSerialPort port;

	/* constructor */

	/**
	 * Constructor for setting up a new delegate.
	 *
	 * @param port -
	 *                The port, that receives the calls.
	 */
	public DelegateWrapper(UsbSerialPort port)
	{
		this.port = port;
	}

	/* methods */
	/**
	 * Sets the baud rate of the port.
	 *
	 * @param baudRate -
	 *                the baud rate.
	 */
	public final void setBaudRate(long baudRate) throws UsbException
	{
		// Forwards directly, so UsbException from the port reaches the caller unchanged.
		port.setBaudRate(baudRate);
	}

	/**
	 * Sets the data characteristics of the port.
	 *
	 * @param dataBits -
	 *                Databits to set.
	 * @param stopBits -
	 *                Stopbits to set.
	 * @param parity -
	 *                Parity to set.
	 */
	public final void setDataCharacteristics(SerialDataBits dataBits, SerialStopBits stopBits, SerialParity parity) throws UsbException
	{
		// The settings are passed through unchanged; the setting itself belongs entirely to the
		// port.
		port.setDataCharacteristics(dataBits, stopBits, parity);
	}

}
