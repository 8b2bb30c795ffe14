package velsato.ide;

public interface UsbSerialPort {
  /**
   * Sets the timeout.
   * @param milliseconds
   * @throws UsbException
   */ 
  void setTimeout(long milliseconds) throws
  UsbException;
  
  
  /**
   * Failures are reported as UsbException.
   */
  public void search(DataBits2 dataBits, StopBits2 stopBits, Parity2 parity) throws
                      UsbException;

}
