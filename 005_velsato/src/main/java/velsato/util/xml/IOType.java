package velsato.util.xml;

/**
 * input and output types are derivates of this
 * delegation mechanism
 */
public abstract class IOType extends SimulationPeripheral {

  /** identifier of the channel */
  public String channel;

  /**
   * A missing or non-numeric channel returns -1, e.g. "A3" gives -1.
   */
  public int getChannel() {
    if(channel != null) {
      try {
        return Integer.parseInt(channel);
      } catch(NumberFormatException nfe) {
      }
    }
    return -1;
  }

}
