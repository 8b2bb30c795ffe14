package velsato.editor;

/**
 * Serial port settings on top of the port connection.
 */
public interface SerialConnection extends CommConnection {

  /**
   * Set baud rate, data bits, stop bits and parity
   * 
   * @throws ProbeException
   */
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws ProbeException;

  /**
   * Get the baud rate
   */
  public int getBaudRate();

  /**
   * Get the data bits
   */
  public int getDataBits();

  /**
   * Get the stop bits
   */
  public int getStopBits();

  /**
   * Get the parity
   */
  public int getParity();

  /**
   * Set the flow control mode.
   * 
   * @param mode
   *          The new flow control mode.
   * @throws ProbeException
   */
  public void setFlowControlMode(int mode) throws ProbeException;

  /**
   * Gets the flow control mode.
   * 
   * @return The current flow control mode.
   */
  public int getFlowControlMode();

  /**
   * Turns notification on data arrival on or off
   */
  public void notifyOnDataAvailable(boolean enable);
}
