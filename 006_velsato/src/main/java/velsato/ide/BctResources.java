package velsato.ide;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class BctResources {

	private static final Log LOG = LogFactory.getLog("velsato.tools.linker.smart.BCTResources");

	/**
	 * the global resource bundle
	 */
	public static ResourceBundle bundle;

	static {

		// Stays null if loading fails. getMessage then always takes the GlobalResources fallback.
		bundle = null;

		try {
			bundle = ResourceBundle.getBundle("velsato/tools/linker/smart/rsc/bct_resources");
		}
		catch ( Exception e ) {
			LOG.error("Cannot find global Resource Bundle ('velsato/tools/linker/smart/rsc/bct_resources')!");
		}
	}

	/**
	 * Return a message from a resource bundle.
	 * 
	 * @param key message key
	 * @return a (translated) message
	 */
	public static String getMessage(String key) {

		String message;

		// A null key returns null without any lookup.
		if ( key == null ) {
			return null;
		}

		try {
			message = bundle.getString(key);
		}
		catch ( Exception e ) {
			// Reached both when the key is missing and when the bundle never loaded.
			message = GlobalResources.getString(key);
		}
		return message;
	}

}
