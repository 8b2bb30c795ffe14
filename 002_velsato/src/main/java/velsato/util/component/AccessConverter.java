package velsato.util.component;

/**
 * AccessConverter- Zugriffskonvertierung
 * 
 * 
 */
public class AccessConverter {

    /**
     * <p>Serialsisiert Zugriff</p>
     * 
     * @param access Zugriffsindex
     * @return serialisierter Zugriff
     */
    public static String serializeAccess(int access) {

        String s = "";
        // Bit 1 means read and bit 2 means write; other bits are ignored. Example: 3 gives "rw", 2
        // gives "w", 0 gives "".
        if ((access & 1) != 0) {
            s += "r";
        }
        if ((access & 2) != 0) {
            s += "w";
        }
        return s;
    }

    /**
     * <p>Deserialisiert Zugriff</p>
     * 
     * @param access serialisierter Zugriff
     * @return Zugriffsindex
     */
    public static int deserializeAccess(String access) {

        int i = 0;
        // Any string containing 'r' or 'w' counts, in any order, so "wr" also gives 3. A null
        // argument throws.
        if (access.indexOf("r") > -1) {
            i = 1;
        }
        if (access.indexOf("w") > -1) {
            i |= 2;
        }
        return i;
    }
}
