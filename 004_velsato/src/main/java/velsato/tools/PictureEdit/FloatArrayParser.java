package velsato.tools.PictureEdit;

import velsato.util.xml.XMLException;

/**
 * Class that parses a list of floating point values from a String object. 
 * Members are separated by a space or by a comma.
 */
public abstract class FloatArrayParser {

    /**
     * Changes the size of an array.
     * 
     * @param fa Array to resize.
     * @param newSize New size of the array.
     * @return The new array.
     */
    private static float[] resize(float[] fa, int newSize) {
        float[] result = new float[newSize];
        System.arraycopy(fa, 0, result, 0, Math.min(fa.length, newSize));
        return result;
    }

    /**
     * Parses a list of floating point values from the given String. 
     * 
     * @param values A list of floating point values separated by a space or by a comma
     * @return The values in the given String as an array
     * @throws XMLException on invalid input.
     */
    public static float[] parse(String values) throws XMLException {
        // Values are read in pairs. The first value ends at a comma if one occurs anywhere later,
        // otherwise at a space. The second value ends at the next space. For example, "1,2 3,4"
        // gives {1, 2, 3, 4}.
        String valuestring = values.trim();
        int next = 0;
        int found = -1;
        float val1, val2;
        float[] temp = new float[8];
        int index2 = 0;

        while (next < valuestring.length()) {

            int st = next;
            if ((found = valuestring.indexOf(",", next)) > -1) {
                next = found;

            } else {
                next = valuestring.indexOf(" ", next);
            }

            if (next < 0) {
                next = valuestring.length();
            }

            String numstr = valuestring.substring(st, next).trim();
            // A malformed or empty number makes Float.parseFloat throw NumberFormatException.
            val1 = Float.parseFloat(numstr);
            next++;

            // A lone trailing value leaves no room for its partner, so "5" throws here.
            if (next > valuestring.length()) {
                throw new XMLException("Missing float value");
            }

            int secondStart = next;
            next = valuestring.indexOf(" ", next);

            if (next < 0) {
                next = valuestring.length();
            }

            numstr = valuestring.substring(secondStart, next).trim();
            val2 = Float.parseFloat(numstr);

            // index2 is always even and the capacity a multiple of 8, so a free slot means room
            // for both values. The buffer grows 8, 16, 32 and so on.
            if (index2 >= temp.length) {
                temp = resize(temp, temp.length * 2);
            }
            temp[index2++] = val1;
            temp[index2++] = val2;

            // Steps past the separator and any following spaces. The input was trimmed, so its
            // last character is never a space and charAt stays in range.
            while (next < valuestring.length() && (next++) > -1 && valuestring.charAt(next) == ' ') {
                ;
            }
        }
        // Cuts the buffer to the count read. An empty input gives an empty array.
        return resize(temp, index2);

    }
}
