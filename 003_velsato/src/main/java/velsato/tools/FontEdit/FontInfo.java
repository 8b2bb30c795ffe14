package velsato.tools.FontEdit;

/**
 * Properties of a font.
 */
public final class FontInfo {
    public String name;
    private String fileName;
    private String family;
    private String style;
    private String encoding;

    // Font settings
    private FontSettings settings = new FontSettings();

    // Compare this FontInfo with an object
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof FontInfo) {
            FontInfo pe = (FontInfo) o;
            // String fields are compared with null and empty treated as equal. settings must be
            // non-null on this side.
            if (equalsNullable(name, pe.name) && equalsNullable(fileName, pe.fileName)
                    && equalsNullable(family, pe.family) && equalsNullable(style, pe.style)
                    && equalsNullable(encoding, pe.encoding) && settings != null && (settings.equals(pe.settings) || settings == pe.settings)) {

                return true;
            }
        }
        return false;
    }

    // Hash code consistent with equals; settings are left out so only the string fields count
    @Override
    public final int hashCode() {
        int h = hashNullable(name);
        h = 31 * h + hashNullable(fileName);
        h = 31 * h + hashNullable(family);
        h = 31 * h + hashNullable(style);
        h = 31 * h + hashNullable(encoding);
        return h;
    }

    // Hash a String, giving null and empty the same value
    private static int hashNullable(String s) {
        return s == null ? 0 : s.hashCode();
    }

    // Compare 2 Strings, treating null and empty as equal
    private static boolean equalsNullable(String s1, String s2) {
        // Two non-null strings use equals, so "" and "" match. Examples: (null, "") and (null,
        // null) give true, (null, "a") gives false.
        if (s1 != null && s2 != null) {
            return s1.equals(s2);
        }
        int l1 = s1 == null ? 0 : s1.length();
        int l2 = s2 == null ? 0 : s2.length();
        // Both lengths are 0 here only when each string is null or empty.
        if (l1 == 0 && l1 == l2) {
            return true;
        }
        return false;
    }

}
