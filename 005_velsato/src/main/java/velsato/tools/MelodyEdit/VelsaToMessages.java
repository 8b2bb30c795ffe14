package velsato.tools.MelodyEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class contains methods for accessing the plugin's embedded
 * language resources.
 * 
 */
public final class VelsaToMessages {
	
	/**
	 * This field contains a ResourceBundle which is set up
	 * in the static class constructor block.
	 * 
	 */
	private static ResourceBundle bundle = null;
	
	// The static class constructor.
	static {
		try {
			// The bundle is loaded once, at class initialization. If it is missing, the process
			// exits with status 5, so getMessage never sees a null bundle.
			bundle = ResourceBundle.getBundle("velsato/res/velsato_resources");
		} catch (MissingResourceException e) {
			// This resource bundle must be present!
			System.err.println("\nFatal error: Cannot find VelsaTo Resource Bundle " +
					"('velsato/res/velsato_resources')!\n" +
					"Programm will exit.");
			System.exit(5);
		}
	}
	
	
	
	
	/**
	 * Returns the requested message (text or other language relevant resource).
	 * <P>
	 * If no such resource with the specified key is found, 
	 * "<code>XXX: <i>key</i></code>" is returned.
	 * 
	 * @param messageKey A resource key.
	 * 
	 * @return The requested message or some error output, see above.
	 */
	public static String getMessage(String messageKey){
		try {
			return bundle.getString(messageKey);
		} catch (MissingResourceException e) {
			// A missing key yields text such as "XXX: menu.open" instead of failing.
			return "XXX: " + messageKey;
		}
	}
}
