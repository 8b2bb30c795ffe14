package velsato.ide;

public interface UsbSerialPort {
  /**
   * Sets the baud rate.
   * @param baudRate
   * @throws UsbException
   */ 
  void setBaudRate(long baudRate) throws
  UsbException;
  
  
  /**
   * Failures are reported as UsbException.
   */
  public void setDataCharacteristics(SerialDataBits dataBits, SerialStopBits stopBits, SerialParity parity) throws
                      UsbException;

}
