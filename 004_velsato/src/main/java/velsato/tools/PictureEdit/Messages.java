/*
 * Loads a resource bundle once at class initialization and ends the program with exit status 5 if
 * it is missing. It then looks up strings in that bundle.
 */
package velsato.tools.PictureEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

    private static ResourceBundle bundle = null;

    static {
        try {
            bundle = ResourceBundle.getBundle("velsato/res/velsato_resources");
        } catch (MissingResourceException e) {
            System.err.println(
                    "\nFatal error: Cannot find VelsaTo Resource Bundle ('velsato/res/velsato_resources')!\n" +
                    "Programm will exit.");
            System.exit(5);
        }
    }

    public static String getString(String key) {
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields a visible marker, such as "XXX: menu.open" for the key
            // menu.open.
            return "XXX: " + key;
        }
    }

}
