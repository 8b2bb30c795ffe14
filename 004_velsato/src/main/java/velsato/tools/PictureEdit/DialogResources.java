/*
 * Serves dialog strings from one resource bundle loaded once when the class initialises, returning
 * the caller's default when a key is missing.
 */
package velsato.tools.PictureEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DialogResources {

	private static ResourceBundle bundle = null;
	
	static {
		try {
			bundle = ResourceBundle.getBundle("velsato/util/xawt/res/velsato_dialog_resources");
		} catch (MissingResourceException e) {
			System.err.println("Cannot find Resource Bundle ('velsato/util/xawt/res/velsato_dialog_resources')");
		}
	}
	
	public static String getString(String key, String defaultValue) {
		// After a failed load the bundle stays null, so every lookup returns defaultValue.
		if (bundle == null)
			return defaultValue;
		
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}
}
