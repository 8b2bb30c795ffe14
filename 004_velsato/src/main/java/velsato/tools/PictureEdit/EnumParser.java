/*
 * Turns a string into an int through EnumConverter, matched against the paired CapStyles names and
 * values tables.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.EnumConverter;

public abstract class EnumParser {
    public static int parseEnum(String value)
            throws XMLException {
        // parse enum value
        return EnumConverter.deserializeEnum(value, CapStyles.values, CapStyles.names);
    }
}
