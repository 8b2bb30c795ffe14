/*
 * Resolves dialog strings from a resource bundle loaded once in the static initialiser. If the
 * bundle could not be loaded, or a key is missing, getString returns the caller's default.
 */
package velsato.tools.MelodyEdit;

final 
public
class DialogResources
{
	
	private static java.util.ResourceBundle bundle = null;
	
	static {
		try {
			bundle = java.util.ResourceBundle.getBundle("velsato/util/xawt/res/velsato_dialog_resources");
		} catch(java.util.MissingResourceException e) {
			System.err.println("Cannot find Resource Bundle ('velsato/util/xawt/res/velsato_dialog_resources')");
		}
	}
	
	public static final String getString(String key, String defvalue) {
		if(bundle == null)
			return defvalue;
		try {
			return bundle.getString(key);
		} catch(java.util.MissingResourceException e) {
			return defvalue;
		}
	}
	
}
