package velsato.util.xml;

/**
 * general purpose input/output
 */
public class GPIO extends IOType {
  /**
   * Constant type name shared by every GPIO peripheral, independent of its channel.
   */
  public String getName() {
    return "GPIO";
  }
}
