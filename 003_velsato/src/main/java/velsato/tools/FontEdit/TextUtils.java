package velsato.tools.FontEdit;

import java.io.File;
import java.util.Vector;

public final class TextUtils {

    /**
     * Splits a Path String (entries separated by the current OS's path
     * separator) into its path entries.
     * 
     * @param path
     *            the Path to split
     * @return a vector of Strings containing the path entries.
     */
    public final static Vector splitPath(String path) {
        // ';' on Windows and ':' on most other systems.
        char separator = File.pathSeparatorChar;
        Vector result = new Vector();
        if (path == null || path.equals("")) {
            return result;
        }
        int last = 0;
        int next = path.indexOf(separator);
        String pathComponent;

        while (next >= 0) {
            // Adjacent separators form no entry, so "a::b" gives [a, b].
            if (last != next) {
                pathComponent = path.substring(last, next);
                result.add(pathComponent);
            }
            last = next + 1;
            next = path.indexOf(separator, last);
        }
        // A trailing separator adds no empty entry.
        if (last < path.length()) {
            pathComponent = path.substring(last, path.length());
            result.add(pathComponent);
        }
        return result;
    }
    
    /**
     * Splits a String using the char's in <code>splittee</code> as separator.
     * 
     * @param toBeSplitted
     *            the String to split
     * @param splittee
     *            the separator chars
     * @return a vector of Strings containing the Strings.
     */
    public final static Vector split(String toBeSplitted, char[] splittee) {
        Vector result = new Vector();
        if (toBeSplitted == null || toBeSplitted.equals("")) {
            return result;
        }
        int last = 0;
        // Any char of splittee separates, so "a, b" split on ',' and ' ' gives [a, b].
        int next = indexOfAny(toBeSplitted, splittee, 0);
        String component;

        while (next >= 0) {
            if (last != next) {
                component = toBeSplitted.substring(last, next);
                result.add(component);
            }
            last = next + 1;
            next = indexOfAny(toBeSplitted, splittee, last);
        }
        if (last < toBeSplitted.length()) {
            component = toBeSplitted.substring(last, toBeSplitted.length());
            result.add(component);
        }
        return result;
    }
    
    /**
     * Finds the first char in <code>source</code> that occurs in
     * <code>charset</code>.
     * 
     * @param source
     *            the String to search in.
     * @param charset
     *            the char's which should be searched for occurence.
     * @param offset
     *            the position to start the search.
     * @return the position of the first char in <code>source</code> existing
     *         in <code>charset</code>, or -1
     */
    private static int indexOfAny(String source, char[] charset, int offset) {
        // An empty charset finds nothing, so split returns the whole string as one entry.
        for (int i = offset; i < source.length(); i++) {
            char c = source.charAt(i);
            for (int j = 0; j < charset.length; j++) {
                if (c == charset[j]) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns the binary representation of an int value, left-padded with
     * zeros to at least 16 digits.
     * 
     * @param value
     *            the value to convert
     * @return the binary String
     */

    public static String toBinaryString16(int value) {
        // Longer values are never truncated: negative values give 32 digits, and 5 gives
        // "0000000000000101".
        String bin = Integer.toBinaryString(value);
        if (bin.length() < 16) {
            while (bin.length() < 16)
                bin = "0" + bin;
        }
        return bin;
    }
    
    /**
     * Concatenates two byte arrays.
     * 
     * @param buffer1
     * @param buffer2
     * @return a new array holding buffer1 followed by buffer2
     */
    public final static byte[] concat(byte[] buffer1, byte[] buffer2) {
        // Both arrays must be non-null. Example: lengths 3 and 2 give 5, with buffer2 starting at
        // index 3.
        byte[] result = new byte[buffer1.length + buffer2.length];
        final int max1 = buffer1.length;
        for (int i = 0; i < max1; i++) {
            result[i] = buffer1[i];
        }
        int max2 = buffer2.length;
        for (int i = 0; i < max2; i++) {
            result[max1 + i] = buffer2[i];
        }
        return result;
    }
}
