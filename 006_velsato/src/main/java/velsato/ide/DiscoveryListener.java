package velsato.ide;

public interface DiscoveryListener {
  /**
   * Sets the timeout.
   * @param milliseconds
   * @throws IdeException12
   */ 
  void setTimeout(long milliseconds) throws
  IdeException12;
  
  
  /**
   * Failures are reported as IdeException12.
   */
  public void search(DataBits2 dataBits, StopBits2 stopBits, Parity2 parity) throws
                      IdeException12;

}
