package velsato.tools.FontEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Access to the font editor's embedded language resources.
 */
public final class FontEditResources {

	private static ResourceBundle bundle = null;

	static {
		try {
			bundle = ResourceBundle.getBundle("velsato/tools/FontEdit/res/FontEdit_resources");
		} catch (MissingResourceException e) {
			System.err.println("Cannot find FontEdit Resource Bundle ('velsato/tools/FontEdit/res/FontEdit_resources')");
		}
	}

	/**
	 * Returns the text for the given key; a missing bundle or key gives the key itself.
	 */
	public static String getString(String key) {
		if (bundle == null) {
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/** Same as getString. */
	public static String get(String key) {
		return getString(key);
	}

	/** Same as getString. */
	public static String getMessage(String key) {
		return getString(key);
	}
}
