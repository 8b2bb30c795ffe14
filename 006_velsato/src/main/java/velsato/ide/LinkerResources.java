package velsato.ide;

import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Verwaltet Ressourcen des Linkers.
 * <p>
 * Die Meldungen stehen im Ressourcenbundle
 * <code>velsato/tools/linker/rsc/linker_resources</code>. Der Schluessel
 * dient zum Auffinden einzelner Nachrichten.
 * </p>
 */
public final class LinkerResources {

	/* -------------------------------------------------- Konstantendeklr. --- */

	/** Logger. */
	private static final Log LOG = LogFactory.getLog("velsato.tools.linker.LinkerResources");

	/** Ressourcenbundle. */
	public static ResourceBundle bundle = null;

	/* ----------------------------------------------------- Konstruktoren --- */

	static {
		// Loaded once when the class is loaded. On failure the bundle stays null and every lookup
		// falls back to GlobalResources.
		try {
			bundle = ResourceBundle.
					getBundle("velsato/tools/linker/rsc/linker_resources");
		} catch (Exception error) {
			LOG.error("Cannot find global Resource Bundle " +
					"('velsato/tools/linker/rsc/linker_resources')!");
			bundle = null;
		}
	} /* Ende von static Konstruktoren */

	/* ---------------------------------------------------- Public Methods --- */

	/**
	 * Methode erlaubt es einfach und schnell in Meldungen Ressourcen zu
	 * verwenden. Zuerst wird nach der uebergebenen Resource gesucht. Hat diese
	 * Keine Uebereinstimmung, so wird in den globalen Ressourcen nachgesehen.
	 *
	 * @param res
	 *            Schluessel
	 * @return ResourceString
	 */
	public static String getString(String res) {

		String zw_res;

		// A null key returns null without any lookup.
		if (null == res) {
			return (null);
		}

		try {

			// A missing key, or a null bundle, throws here and the catch falls back to the global
			// resources.
			zw_res = bundle.getString(res);

			return (zw_res);

		} catch (Exception error) {

			return GlobalResources.getString(res);

		}
	}
} /* End of class LinkerResources */
/* ---------------------------------------------------------------- End --- */
