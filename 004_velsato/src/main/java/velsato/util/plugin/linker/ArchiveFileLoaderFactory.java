package velsato.util.plugin.linker;

import velsato.tools.PictureEdit.EditionProperties;

/**
 * Erstellt einen neuen ArchiveFileLoader.
 */
public class ArchiveFileLoaderFactory {
	/* Registrierte ArchiveFileLoader */
	private static IArchiveFileLoaders m_baseFileLoaders;

	/**
	 * Setzt die ArchiveFileLoader
	 * 
	 * @param baseFileLoaders
	 */
	public static void setArchiveFileLoaders(
			IArchiveFileLoaders baseFileLoaders) {
		m_baseFileLoaders = baseFileLoaders;
	}

	/**
	 * Liefert einen neuen ArchiveFileloader.
	 * 
	 * @param loader
	 *            Bezeichner des Loaders der NULL sein kann, dann wird automatisch 
	 * 			  die Konfiguration herangezogen
	 */
	public static IArchiveFileLoader getNewArchiveFileLoader(String loader) {
		// This returns null until setArchiveFileLoaders has registered loaders.
		if (m_baseFileLoaders == null)
			return null;
		if (loader == null) {
			// A null identifier falls back to the linker setting archiveFileLoader, which defaults
			// to "classic" when unset.
			loader = (new EditionProperties("linker")).get("archiveFileLoader",
					"classic");
		}
		return m_baseFileLoaders.getNewArchiveFileLoader(loader);
	}
}
