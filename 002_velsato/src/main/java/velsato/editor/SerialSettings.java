package velsato.editor;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * This class represents the serial setting assiciated with a UART.
 *
 */
public final class SerialSettings
{
    /**
     * Static fields initialize in textual order, so bundle must be declared before
     * flowControlNames, which reads it.
     */
    public static ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.framework.comm.driver");

    /** the actual speeds in bits per seconds */
    public int baudRate;

    /** the number of data bits per word (5 - 8) */
    public int dataBits;

    /** the stop bits for UART communication */
    public int stopBits;

    /** the parity */
    public int parity;

    /** 0: none, != 0: protocol specific */
    public int flowControl;

    /** -1: unknown */
    public int handle;

    /** options for stopbits */
    public static final String[] stopBitNames = { "1", "1,5", "2" };

    /** values to be stored for stopbits */
    public static final int[] stopBitValues = { 1, 3, 2 };

    static
    {
        // choices for speed, word length and parity
        String[] speeds = { "2400", "4800", "9600", "19200", "38400", "57600", "115200" };
        String[] dataBitNames = { "5", "6", "7", "8" };
        int[] dataBitValues = { 5, 6, 7, 8 };
        String[] parityNames = {
                bundle.getString("parity_none"),
                bundle.getString("parity_odd"),
                bundle.getString("parity_even"),
                bundle.getString("parity_mark"),
                bundle.getString("parity_space") };
        int[] parityValues2 = { 0, 1, 2, 3, 4  };
    }

    /** options for parities */
    public static final String[] parityValues = { "N", "O", "E", "M", "S" };

    /** options for flow control */
    public static final String[] flowControlNames = {
            bundle.getString("flowcontrol_none"),
            bundle.getString("flowcontrol_xonxoff"),
            bundle.getString("flowcontrol_hardware") };

    /** option values for flow control */
    public static final int[] flowControlValues = { 0, 12, 1 };

    /**
     * Construct a serial wrapper.
     *
     * @param speed the speed
     * @param bits the data bits
     * @param stops the stop bits
     * @param parity the parity
     * @param flowcontrol the flowcontrol
     */
    public SerialSettings(int speed, int bits, int stops, int parity, int flowcontrol)
    {
        super();

        this.baudRate = speed;
        this.dataBits = bits;
        this.stopBits = stops;
        this.parity = parity;
        this.flowControl = flowcontrol;

        // New settings never carry a handle; -1 means unknown.
        this.handle = -1;
    }

    /**
     * Generate a human readable representation of settings.
     *
     * @return the human readable representation.
     */
    @Override
    public final String toString()
    {
        String paritystr = ""; //$NON-NLS-1$
        String stopsstr = ""; //$NON-NLS-1$
        String flowcstr = ""; //$NON-NLS-1$

        // Parity is an index into parityValues, so 2 prints "E". Any value out of range prints
        // nothing.
        if (this.parity >= 0 && this.parity < parityValues.length)
            paritystr = parityValues[this.parity];

        // Stop bits are matched by value, not index: 3 prints "1,5". An unmatched value prints
        // nothing.
        for (int i = 0; i < stopBitValues.length; ++i)
        {
            if (this.stopBits == stopBitValues[i])
            {
                stopsstr = stopBitNames[i];

                break;
            }
        }

        // A value of 0 or below prints no flow control. Otherwise 12 maps to the XON/XOFF name and
        // 1 to the hardware name.
        if (this.flowControl > 0)
        {
            for (int i = 0; i < flowControlValues.length; ++i)
            {
                if (this.flowControl == flowControlValues[i])
                {
                    flowcstr = flowControlNames[i];

                    break;
                }
            }
        }

        // For example, 9600 baud, 8 bits, parity 0, stop bits 1 and flow 0 give "9600 <baud text>,
        // 8N1 " with a trailing space.
        return this.baudRate + " " + bundle.getString("baud", 3) + ", " + this.dataBits + paritystr + stopsstr + " " + flowcstr; //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Check this for being eqal to the supplied object.
     *
     * @param o the object to be checked
     * @return true if both hold the same settings
     */
    @Override
    public final boolean equals(Object o)
    {
        if (o == this)
        {
            return true;
        }
        else if (o instanceof SerialSettings)
        {
            SerialSettings ss = (SerialSettings) o;

            // handle takes part in equality, so identical line settings with different handles are
            // not equal.
            return this.baudRate == ss.baudRate && this.dataBits == ss.dataBits
                && this.stopBits == ss.stopBits && this.parity == ss.parity
                && this.flowControl == ss.flowControl
                && this.handle == ss.handle;
        }
        else
        {
            return false;
        }
    }

    /**
     * Compute a hash code consistent with equals.
     *
     * @return the hash code
     */
    @Override
    public final int hashCode()
    {
        int h = this.baudRate;
        h = 31 * h + this.dataBits;
        h = 31 * h + this.stopBits;
        h = 31 * h + this.parity;
        h = 31 * h + this.flowControl;
        h = 31 * h + this.handle;
        return h;
    }


}
