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
  public void setDataCharacteristics(DataBits2 dataBits, StopBits2 stopBits, Parity2 parity) throws
                      UsbException;

}
