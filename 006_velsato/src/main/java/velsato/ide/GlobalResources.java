package velsato.ide;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GlobalResources {
	private static final Log log = LogFactory.getLog("velsato.util.global.GlobalResources");
	/**
	 * Stays null if the bundle is missing. getString then falls back to returning the key.
	 */
	private static ResourceBundle bundle = null;

	static {
        try {
          bundle = ResourceBundle.getBundle("velsato/util/global/lang/resources");
        }
        catch (MissingResourceException mre) {
          log.error("Cannot find global Resource Bundle ('velsato/util/global/lang/resources')!");
        }
    }

    /**
     * Returns the Translation of a global ResourceString
     * or the key itself, if the translation is not present
     * @param p_key   String
     * @return String
     */
    public static String getString(final String p_key) {
      String ret = null;
      // A null key returns null instead of being used as the fallback.
      if (p_key == null)
        return ret;
      try {
        // Any failure, such as a missing key or no bundle loaded, returns the key itself.
        ret = bundle.getString(p_key);

      } catch (final Exception ex) {
        ret = p_key;
      }

      return ret;
    }
}
