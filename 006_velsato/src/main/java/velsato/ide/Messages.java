/*
 * Loads one resource bundle when the class initializes and serves message strings from it; a
 * missing bundle ends the process, while a missing key returns the key behind a marker.
 */
package velsato.ide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides information retrieved from external property files
 */

public final class Messages {

	/**
	 * Resource of Bundle
	 */
	private static ResourceBundle bundle = null;

	static {
		try {
			bundle = ResourceBundle
					.getBundle("velsato/tools/linker/classic/res/velsato_resources");
		} catch (MissingResourceException e) {
			System.err
					.println("\nFatal error: Cannot find VelsaTo Resource Bundle (\'velsato/tools/linker/classic/res/velsato_resources\')!\nProgramm will exit.");
			// Exiting here keeps getMessage from ever running against a null bundle.
			System.exit(5);
		}
	}

	/**
	 * For example, an absent key "x" returns "XXX: x" instead of throwing.
	 */
	public static String getMessage(String key) {
		String result = "XXX: " + key;
		try {
			result = bundle.getString(key);
		} catch (MissingResourceException e) {
			result = "XXX: " + key;
		}
		return result;
	}
}
