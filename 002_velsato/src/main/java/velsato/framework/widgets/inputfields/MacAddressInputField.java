package velsato.framework.widgets.inputfields;

import velsato.editor.InvalidAddressException;
import velsato.editor.MacAddress;

import org.eclipse.swt.widgets.Composite;

/**
 * Input field for Ethernet MAC addresses using the standard representation.
 * Valid MAC address have 6 parts each two hexadecimal characters and separated
 * by ':'.
 */
public class MacAddressInputField extends NetAddressInputField
{
    /**
     * The format of the MAC address parts
     */
    private static final String MAC_ADDRESS_FORMAT = "([a-fA-F0-9]{1,2})";

    /**
     * Creates a new input field to hold a MAC address.
     * 
     * @param parent
     *            the parent widget containing this input field
     * @param style
     *            the style of the input field
     */
    public MacAddressInputField(Composite parent, int style)
    {
        super(parent, style);
    }

    /**
     * @see velsato.framework.widgets.inputfields.NetAddressInputField#getAddressLength()
     */
    public int getAddressLength()
    {
        // There are six parts, one per byte of an Ethernet MAC address.
        return 6;
    }

    /**
     * @see velsato.framework.widgets.inputfields.NetAddressInputField#getNumberFormatRegExp()
     */
    public String getNumberFormatRegExp()
    {
        // Each part is one or two hex digits in either case, so "a" and "0A" both match.
        return MAC_ADDRESS_FORMAT;
    }

    /**
     * @see velsato.framework.widgets.inputfields.NetAddressInputField#getNumberRadix()
     */
    public int getNumberRadix()
    {
        // Parts are read in base 16, e.g. "ff" is 255.
        return 16;
    }

    /**
     * @see velsato.framework.widgets.inputfields.NetAddressInputField#getMaxTextLength()
     */
    public int getMaxTextLength()
    {
        return 2;
    }

    /**
     * @see velsato.framework.widgets.inputfields.NetAddressInputField#getSeparator()
     */
    public String getSeparator()
    {
        return ":";
    }

    /**
     * Returns the MAC address from what's entered in the input field.
     * 
     * @return the MAC address or <code>null</code> if not valid.
     * @throws Exception
     *             if the entered address cannot be read
     */
    public MacAddress getMacAddress() throws Exception
    {
        // Exceptions while reading the entered parts propagate. Only a InvalidAddressException
        // from the MacAddress constructor gives null.
        byte[] mac = getAddress();
        try
        {
            return new MacAddress(mac);
        }
        catch (InvalidAddressException e)
        {
            return null;
        }
    }
}
