package velsato.ide;

public interface SerialConnection extends Connection {

	/**
	 * Set baud rate, data bits, stop bits and parity.
	 * @param baudRate the baud rate
	 * @param dataBits the data bits
	 * @param stopBits the stop bits
	 * @param parity the parity
	 *
	 * @exception DecodeException
	 */
	public void setSerialPortParams (int baudRate, int dataBits, int stopBits, int parity)
		throws DecodeException;

	/**
	 * @return the baud rate
	 */
	public int getBaudRate ();

	/**
	 * @return the data bits
	 */
	public int getDataBits ();

	/**
	 * @return the stop bits
	 */
	public int getStopBits ();

	/**
	 * @return the parity
	 */
	public int getParity ();

	/**
	 * Set the flow control mode.
	 * @param mode the flow control mode
	 *
	 * @exception DecodeException
	 */
	public void setFlowControlMode (int mode)
		throws DecodeException;

	/**
	 * @return the flow control mode
	 */
	public int getFlowControlMode ();


	/**
	 * Turn the notification on data arrival on or off.
	 * @param enable whether data arrival is notified
	 */
	public void notifyOnDataAvailable (boolean enable);
}
