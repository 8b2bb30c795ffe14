package velsato.ide;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A value that resolves to a string at execution time.
 * 
 */
public final class TemplateValue {

    /**
     * The session name.
     */
    public static String sessionName = "";
    /**
     * The name of the user currently logged in.
     */
    public static String userName = "";
    /**
     * The name of the local machine.
     */
    public static String hostName = "";
    /**
     * The name of the working directory.
     */
    public static String workingDir = "";
    /**
     * The name of the home directory.
     */
    public static String homeDir = "";
    /**
     * The name of the temp directory.
     */
    public static String tempDir = "";
    /**
     * The date stamp.
     */
    public static String dateStamp = "";
    /**
     * The build id.
     */
    public static String buildId = "";
    /**
     * The VelsaTo target platform name.
     */
    public static String platformName = "";
    /**
     * The VelsaTo vendor name.
     */
    public static String vendorName = "";
    /**
     * The VelsaTo release name.
     */
    public static String versionName = "";
    /**
     * The OS name.
     */
    public static String osName = "";

    /**
     * The integer value.
     */
    public static int intValue = -1;
    /**
     * A string value.
     */
    public static String content = "";

    /**
     * The system defined line separator.
     */
    public static final String lineSeparator = System
            .getProperty("line.separator");

    /**
     * The contents of a designated file.
     */
    public static String fileContents = "";

    /**
     * The type of the variable.
     */
    public int kind;

    /**
     * The value text.
     */
    public String text;

    /**
     * Creates a new <code>TemplateValue</code>.
     * 
     * @param kind the type id
     */
    public TemplateValue(int kind) {
        super();
        // text stays null, so kind 0 made through this constructor resolves to null.
        this.kind = kind;
    }

    /**
     * Creates a new <code>TemplateValue</code>.
     * 
     * @param ptr the value text
     */
    public TemplateValue(String ptr) {
        // Kind 0 is literal text, and resolve returns it unchanged.
        kind = 0;
        text = ptr;
    }

    /**
     * Resolves the value.
     * 
     * @return the resolved value
     */
    private String resolve() {
        // Any kind not listed resolves to an empty string, so its placeholder expands to nothing.
        switch (kind) {
        case 0:
            return text;

        case 1:
            return sessionName;

        case 2:
            return userName;

        case 3:
            return workingDir;

        case 4:
            return homeDir;

        case 5:
            return tempDir;

        case 6:
            return buildId;

        case 7:
            return platformName;

        case 8:
            return vendorName;

        case 9:
            return versionName;

        case 10:
            return Integer.toString(intValue);

        case 11:
            return osName;

        case 12:
            return Integer.toString(intValue);

        case 13:
            return Integer.toHexString(intValue);

        case 14:
            // Pads to at least two hex digits: 10 gives "0a", while -1 gives all eight digits
            // "ffffffff".
            String res = Integer.toHexString(intValue);
            while (res.length() < 2) {
                res = "0" + res;
            }
            return res;

        case 15:
            // Pads to at least four hex digits: 255 gives "00ff".
            res = Integer.toHexString(intValue);
            while (res.length() < 4) {
                res = "0" + res;
            }
            return res;

        case 16:
            return dateStamp;

        case 17:
            return hostName;

        case 40:
            // Current time stamp, with the time zone if supported.
            try {
                // If the zone pattern is rejected, the stamp is written without the zone offset.
                return new SimpleDateFormat("yyyyMMddHHmmZ").format(new Date());
            }
            catch (IllegalArgumentException e) {
                return new SimpleDateFormat("yyyyMMddHHmm")
                        .format(new Date());
            }

        case 42:
            return content;

        case 43:
            // The length of content in characters, in decimal.
            return Integer.toString(content.length());

        case 44:
            return lineSeparator;

        case 45:
            return "\t";

        case 50:
            return fileContents;

        default:
            return "";
        }
    }

    /**
     * Fetches the next complete pattern specification.
     * 
     * @param line a single line of the file being processed
     * @param start the starting point within the line to search
     * @return the string representing the value specification
     */
    private static String findPlaceholder(String line, int start) {
        // Find the start and end markers.
        int lowerMark, upperMark;

        // With no '<' from start onward, there is no placeholder.
        if ((lowerMark = line.indexOf("<", start)) < 0) {
            return null;
        }

        upperMark = line.indexOf(">", lowerMark + 1);
        // Uses the '<' nearest to the first '>', so "<<a>" yields "<a>".
        lowerMark = line.lastIndexOf("<", upperMark);

        // A missing '>' makes lastIndexOf search from -1, so both marks are negative.
        if ((upperMark < 0) || (lowerMark < 0)) {
            return null;
        }

        // Fetch the substring.
        String name = line.substring(lowerMark, upperMark + 1);

        // Skip substrings containing blank characters and search on after them.
        if (name.indexOf(" ") > 0) {
            return findPlaceholder(line, upperMark + 1);
        }

        return name;
    }

    /**
     * Expands all patterns within a string and returns the result.
     * 
     * @param line The string to expand the patterns in.
     * @param values the table that contains the patterns
     * @return A string with all patterns being expanded.
     */
    public static String expandPatterns(String line, PlaceholderTable values) {
        String result = line, match;

        // A null line expands to the empty string.
        if (line == null) {
            return "";
        }

        int strPos = -1;

        while ((match = findPlaceholder(result, strPos + 1)) != null) {
            boolean appending = false;
            TemplateValue value;

            // Build the string that represents this pattern.
            strPos = result.indexOf(match, strPos + 1);

            if (match.startsWith("<-")) {
                appending = true;
                // "<-name>" is looked up as "<name>".
                value = (TemplateValue) values.fetchEntry("<".concat(match.substring(2)));
            }
            else {
                value = (TemplateValue) values.fetchEntry(match);
            }

            // Choke if the key for the pattern is not found.
            if (value == null) {
                // An unknown key becomes "#name#", so it is not matched again, and the error is
                // logged.
                result = result.substring(0, strPos) + "#"
                        + match.substring(1, match.length() - 1) + "#"
                        + result.substring(strPos + match.length());
                MessageLog.logError("could not replace pattern " + match
                        + " in line:\n" + line);
                continue;
            }

            // Choke if the value of the pattern is not found.
            String exp;

            if ((exp = value.resolve()) == null) {
                result = result.substring(0, strPos)
                        + result.substring(strPos + match.length());
                // The placeholder is removed, and the next search starts at the same position.
                --strPos;
                continue;
            }

            // Replace the pattern (and possible leading directories).
            if (appending) {
                String tmp = normalizePath(exp);

                // The value is never inserted. If the text just before the placeholder ends with
                // the normalized value, that text is removed too; for example, value "lib" in
                // "x/lib<-K>" gives "x/".
                if (result.substring(0, strPos).endsWith(tmp)) {
                    result = result.substring(0, strPos - tmp.length())
                            + result.substring(strPos + match.length());
                    // Steps back over the removed text so scanning resumes where it began.
                    strPos -= tmp.length() + 1;
                    continue;
                }
                else {
                    result = result.substring(0, strPos)
                            + result.substring(strPos + match.length());
                    --strPos;
                }
            }
            else {
                result = result.substring(0, strPos) + exp
                        + result.substring(strPos + match.length());
                // The next search starts right after the inserted value, so a value that contains
                // placeholders is not expanded again.
                strPos += exp.length() - 1;
            }
        }

        return result;
    }

    /**
     * Normalizes the given path into platform specific representation.
     * 
     * @param path the path to change
     * @return the resulting path
     */
    public static String normalizePath(String path) {
        String result = path;
        String separator = System.getProperty("file.separator"), matchFor;
        String replaceBy;

        // Choke on the separator if not platform specific.
        if (separator.equals("/")) {
            matchFor = "\\";
        }
        else {
            matchFor = "/";
        }

        replaceBy = separator;
        int strPos;

        // Change all separators to native.
        for (strPos = -1; (strPos = result.indexOf(matchFor, strPos + 1)) >= 0;) {
            result = result.substring(0, strPos) + replaceBy
                    + result.substring(strPos + 1);
        }

        // Collapse each occurrence of ".." together with the preceding
        // directory.
        int dotsPos;
        // A ".." at index 0 is never collapsed.
        while ((dotsPos = result.indexOf("..")) > 0) {
            // Drops the separator, the preceding directory and the "..": on '/' systems "a/b/../c"
            // becomes "a/c". "b/../c" has no separator before "b", so it stays as it is and the
            // loop stops.
            if ((strPos = result.lastIndexOf(replaceBy, dotsPos - 2)) >= 0) {
                result = result.substring(0, strPos).concat(
                        result.substring(dotsPos + 2));
            }
            else {
                break;
            }
        }

        return result;
    }
}
