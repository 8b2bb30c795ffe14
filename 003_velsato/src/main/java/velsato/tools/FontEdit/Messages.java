package velsato.tools.FontEdit;

/**
 * Texts of the font editor's dialogs, from the same language resources as FontEditResources.
 */
public final class Messages {

	/** Returns the text for the given key; a missing key gives the key itself. */
	public static String get(String key) {
		return FontEditResources.getString(key);
	}

	/** Same as get. */
	public static String getMessage(String key) {
		return FontEditResources.getString(key);
	}
}
