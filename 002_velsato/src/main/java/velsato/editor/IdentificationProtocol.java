package velsato.editor;

import java.util.List;

/**
 * identification protocol for JCVM8 devices
 */
public class IdentificationProtocol implements ItemSource {
  private UsbSettings portSettings = new UsbSettings(19200, 8, 1, 0, 0);
  /**
   * toString-method for debug-purposes
   */
  @Override
  public String toString() {
    // This returns a fixed name, independent of any state.
    return "JCVM8IdentificationProtocol";
  }

  /**
   * get items for lists of connections
   * @return the connection types
   */
  public final List getItems() {
    // The connection types come from UsbSettings, not from this object's own settings.
    return UsbSettings.getConnectionTypes();
  }
}
