/*
 * Turns a color specifier into an RgbColor. It accepts one of sixteen named colors (matched
 * ignoring case), a hex value after '#', or an rgb(r,g,b) triple. "none" yields null, as a null
 * input does, and anything else raises XMLException.
 */
package velsato.tools.FontEdit;

import java.util.Arrays;

import velsato.util.xml.XMLException;

public abstract class ColorParser
{
    public static final String[] colorNames;
    
    public static final int[] colorValues;
    
    public static RgbColor parse(String s) throws XMLException {
        if (s == null) {
            return null;
        }
        int n;
        // Binary search needs colorNames in case-insensitive order, which it is. A hit gives the
        // index into the parallel colorValues array.
        if ((n = Arrays.binarySearch(ColorParser.colorNames, s, String.CASE_INSENSITIVE_ORDER)) < 0) {
            if (s.length() > 1 && s.charAt(0) == '#') {
                // The hex digits are read as one integer; for example "#FF8000" gives 16744448,
                // which is split below into 255, 128 and 0.
                n = Integer.valueOf(s.substring(1), 16);
            }
            else {
                if (s.length() > 1 && s.startsWith("rgb")) {
                    final String substring;
                    // Takes the text between the first "(" and the next ")", so "rgb(10,20,30)"
                    // yields "10,20,30" and the comma splits give 10, 20 and 30. Spaces around a
                    // number make Integer.valueOf throw NumberFormatException.
                    final int index = (substring = s.substring(s.indexOf("(") + 1, s.indexOf(")", s.indexOf("(")))).indexOf(",");
                    final int value = Integer.valueOf(substring.substring(0, index));
                    final String substring2 = substring.substring(index + 1);
                    final int value2 = Integer.valueOf(substring2.substring(0, substring2.indexOf(",")));
                    final int value3 = Integer.valueOf(substring2.substring(substring2.indexOf(",") + 1));
                    return new RgbColor(value, value2, value3);
                }
                if (s.length() > 1 && s.startsWith("none")) {
                    return null;
                }
                throw new XMLException("Unknown color specifier \"" + s + "\"");
            }
        }
        else {
            n = ColorParser.colorValues[n];
        }
        // Each channel is one byte of the 24-bit value, with red in the highest byte.
        return new RgbColor(n >> 16 & 0xFF, n >> 8 & 0xFF, n >> 0 & 0xFF);
    }
    
    static {
        colorNames = new String[] { "aqua", "black", "blue", "fuchsia", "gray", "green", "lime", "maroon", "navy", "olive", "purple", "red", "silver", "teal", "white", "yellow" };
        colorValues = new int[] { 65535, 0, 255, 16711935, 8421504, 32768, 65280, 8388608, 128, 8421376, 8388736, 16711680, 12632256, 32896, 16777215, 16776960 };
    }
}
