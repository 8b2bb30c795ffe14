package velsato.util.plugin.linker;

import velsato.tools.PictureEdit.EditionProperties;

/**
 * Erstellt einen neuen ArchiveFilePool.
 */
public class ArchiveFilePoolFactory {
	/* Registrierte ArchiveFilePool-Loader */
	private static IArchiveFilePoolLoaders m_filePoolLoaders;

	/**
	 * Setzt die ArchiveFilePool-Loader
	 * 
	 * @param filePoolLoaders
	 */
	public static void setFilePoolLoaders(
			IArchiveFilePoolLoaders filePoolLoaders) {
		m_filePoolLoaders = filePoolLoaders;
	}

	/**
	 * Liefert einen neuen ArchiveFilePool.
	 * 
	 * @param pool
	 *            Bezeichner des Archiv-File-Pools
	 */
	public static IArchiveFilePool getNewArchiveFilePool(String pool) {
		// This returns null until setFilePoolLoaders has registered pool loaders.
		if (m_filePoolLoaders == null)
			return null;
		if (pool == null) // = null, nimm Standard aus der Konfiguration
			pool = (new EditionProperties("linker"))
					.get("archiveFilePool", "classic");
		// The identifier, whether given or taken from the setting with default "classic", is
		// passed on unchanged.
		return m_filePoolLoaders.getNewArchiveFilePool(pool);
	}
}
