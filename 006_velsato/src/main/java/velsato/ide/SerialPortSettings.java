/*
 * Holds the serial line settings as public ints: baud rate, data bits, stop bits, parity, flow
 * control and timeout. One constructor reads them from a property bag with defaults, and the other
 * takes them as plain numbers with no bag. invoke(), the Callback entry point, writes them back
 * only when a bag exists. The static tables map those codes to display names for toString. equals
 * and hashCode use all six fields.
 */
package velsato.ide;

import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Settings of a serial port, optionally stored in a property-bag.
 */
public final class SerialPortSettings implements Callback {

    /**
     * Declared before PARITY_NAMES and FLOW_CONTROL_NAMES because static initializers run in
     * textual order and those arrays read from it.
     */
    public static ResourceBundle  resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");

    /**
     * names for the possible serial port settings
     */
    public static final String[] BAUD_RATES = { "2400", "4800", "9600", "19200", "38400", "57600", "115200" }; // NOI18N

  // Data bits options.
  public static final String[] DATA_BIT_NAMES = { "5", "6", "7", "8" }; // NOI18N
  public static final int[] DATA_BITS = { 5, 6, 7, 8 };

  // Stop bits options.
  public static final String[] STOP_BIT_NAMES = { "1", "1,5", "2" }; // NOI18N
  /**
   * Parallel to STOP_BIT_NAMES: code 3 stands for the "1,5" entry, so the codes are not in numeric
   * order.
   */
  public static final int[] STOP_BITS = { 1, 3, 2 };

  // Parity options.
  public static final String[] PARITY_NAMES = new String[] { resourceBundle.getString("parity_none"), resourceBundle.getString("parity_odd"),
            resourceBundle.getString("parity_even"), resourceBundle.getString("parity_mark"),
            resourceBundle.getString("parity_space") };
  public static final String[] PARITY_CODES = { "N", "O", "E", "M", "S" }; // NOI18N
    /**
     * Each parity value equals its index in PARITY_CODES, which lets toString index that array by
     * parity directly.
     */
    public static final int[] PARITY_VALUES = { 0, 1, 2, 3, 4 };

    public static final String[] FLOW_CONTROL_NAMES = new String[] { resourceBundle.getString("flowcontrol_none"), resourceBundle.getString("flowcontrol_xonxoff"),
            resourceBundle.getString("flowcontrol_hardware") };

    /**
     * Parallel to FLOW_CONTROL_NAMES, with 0 as the first entry, 12 as the second and 1 as the
     * third.
     */
    public static final int[] FLOW_CONTROL_VALUES = { 0, 12, 1 };

    /**
     * The main settings for the serial port.
     */
    public int baudRate;
    public int dataBits;
    public int stopBits;
    public int parity;
    public int flowControl;
    /**
     * A negative value means getTimeout falls back to RS232Driver.timeout.
     */
    public int timeout;

    /**
     * The properties object is used to store the settings
     */
    public IProperties properties;

    /**
     * Create the SerialPortSettings bean with the settings restored from IProperties properties.
     */
    public SerialPortSettings(final IProperties p_properties) {
      // p_properties must not be null because getInt is called on it. Missing keys give 19200
      // baud, 8 data bits, 1 stop bit, parity 0, flow 0 and timeout -1.
      properties=p_properties;
      baudRate = properties.getInt("baudrate", 19200); // NOI18N
      dataBits = properties.getInt("databits", 8); // NOI18N
      stopBits = properties.getInt("stopbits", 1); // NOI18N
      parity = properties.getInt("parity", 0); // NOI18N
      flowControl = properties.getInt("flowControl", 0); // NOI18N
      timeout = properties.getInt("timeout", -1); // NOI18N
    }

    /**
     * properties stays null here, so invoke() stores nothing for settings built this way.
     */
    public SerialPortSettings(final int baud, final int bits, final int stop, final int par, final int flow) {
        baudRate = baud;
        dataBits = bits;
        stopBits = stop;
        parity = par;
        flowControl = flow;
        timeout = -1;
    }

  /**
   * Updates the settings information, with flags returned if something was changed.
   */
  public final boolean update(final int baud, final int bits, final int stop, final int par, final int flow)
  {
    // The change flag is computed before the fields are overwritten. timeout is not compared but
    // is still reset to -1.
    boolean retval = (baud != baudRate || bits != dataBits || stop != stopBits || par != parity || flow != flowControl);
    baudRate = baud;
    dataBits = bits;
    stopBits = stop;
    parity = par;
    flowControl = flow;
    timeout = -1;
    return retval;
  }

    /**
     * Saves the settings to the property-bag, if there is one.
     */
  public final void invoke() {
      // Settings built from plain numbers have no bag and are silently not saved.
      if(properties!=null){
        properties.putInt("baudrate", baudRate); // NOI18N
        properties.putInt("databits", dataBits); // NOI18N
        properties.putInt("stopbits", stopBits); // NOI18N
        properties.putInt("parity", parity); // NOI18N
        properties.putInt("flowControl", flowControl); // NOI18N
        properties.putInt("timeout", timeout); // NOI18N
      }
    }

    /**
     * Make the name for the serial settings
     */
    @Override
    public final String toString() {
      String parityStr = "";
      String stopStr = "";
      String flowStr = "";
        // A parity outside 0 to 4 leaves the code empty rather than failing.
        if ( parity >= 0
            && parity < PARITY_CODES.length
            ) {
            parityStr = PARITY_CODES[parity];
        }
        for ( int i = 0; i < STOP_BITS.length; i++ )
        {
            if (stopBits == STOP_BITS[i] ) {
                stopStr = STOP_BIT_NAMES[i];
                break;
            }
        }
        // A flow control of 0 adds no text, and an unknown code also leaves the text empty.
        if (flowControl > 0 ) {
            for ( int i = 0; i < FLOW_CONTROL_VALUES.length; i++ )
            {
                if (flowControl == FLOW_CONTROL_VALUES[i] ) {
                    flowStr = FLOW_CONTROL_NAMES[i];
                    break;
                }
            }
        }

        // Example: 19200, 8, 1, 0, 0 gives the baud number, the bundle's baud text and ", 8N1 "
        // with a trailing space, since the flow text is empty.
        return baudRate
            + " "  + resourceBundle.getString("baud", 3)  // NOI18N
            + ", " + dataBits + parityStr + stopStr + " " + flowStr; // NOI18N
    }

    public final int getTimeout() {
        // Returns the shared driver timeout while timeout is -1 or any other negative value.
        return timeout < 0 ? RS232Driver.timeout : timeout;
    }

    @Override
    public final boolean equals(final Object p_toCompare) {
    	boolean ret=false;
        if (p_toCompare == this)
            return true;
        if (p_toCompare instanceof SerialPortSettings) {
          final SerialPortSettings serial = (SerialPortSettings) p_toCompare;

            ret =
              baudRate == serial.baudRate
                && dataBits == serial.dataBits
                && stopBits == serial.stopBits
                && parity == serial.parity
                && flowControl == serial.flowControl
                && timeout == serial.timeout;
        }
        return ret;
    }

    @Override
    public final int hashCode() {
        // Uses the same six fields as equals, so equal settings hash alike. Overflow simply wraps
        // around.
        return ((((baudRate * 31 + dataBits) * 31 + stopBits) * 31 + parity) * 31 + flowControl) * 31 + timeout;
    }
}
