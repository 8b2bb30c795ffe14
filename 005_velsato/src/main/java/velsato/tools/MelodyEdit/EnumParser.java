package velsato.tools.MelodyEdit;

import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.EnumConverter;

/**
 * Contains methods to parse enumeration type field values from the data input.
 */
public abstract class EnumParser
{
    /**
     * Converts data through the LineCaps value and name tables. Text that cannot be converted
     * surfaces as XMLException.
     */
    public static int parseModifier( String data ) throws XMLException
    {
        return EnumConverter.deserializeEnum(data, LineCaps.LINE_CAP_VALUES, LineCaps.LINE_CAP_NAMES);
    }
}
