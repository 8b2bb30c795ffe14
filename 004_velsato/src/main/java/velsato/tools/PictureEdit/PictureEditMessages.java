/*
 * Looks up user-facing strings in the PictureEdit resource bundle, which is loaded once when the
 * class initializes. If the bundle is missing, the process exits with status 5. When a lookup
 * fails, getString returns the key itself.
 */
package velsato.tools.PictureEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class PictureEditMessages {

private static ResourceBundle bundle = null;

	static {
		try {
			bundle = ResourceBundle.getBundle("velsato/tools/PictureEdit/res/PictureEdit_resources");
		} catch (MissingResourceException e) {
			System.err
					.println("Fatal error: Cannot find PictureEdit Resource Bundle ('velsato/tools/PictureEdit/res/PictureEdit_resources')!\nProgramm will exit.");
			System.exit(5);
		}

	}

	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (Exception e) {
			// fall back to the key itself
		}
		return key;
	}

}
