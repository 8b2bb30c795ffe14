package velsato.util.plugin.linker;

import velsato.editor.RegistryProperties;

/**
 * Factory for {@link velsato.util.plugin.linker.IArchiveFileLoader} objects.
 * The factory must be initialized with a IArchiveFileLoaders object,
 * which creates the requested IArchiveFileLoader objects.
 *
 * @see velsato.util.plugin.linker.IArchiveFileLoader
 * @see velsato.util.plugin.linker.IArchiveFileLoaders
 * 
 */

public class ArchiveFileLoaderFactory {
    /**
     * Static and shared by all callers. It stays null until setArchiveFileLoaders is called, and
     * each later call replaces the registered object.
     */
    private static IArchiveFileLoaders m_baseFileLoaders;

    /**
     * This method must be called with a IArchiveFileLoaders object as
     * parameter before getNewArchiveFileLoader(java.lang.String) can be used.
     * The IArchiveFileLoaders object must provide the
     * loader requested by getNewArchiveFileLoader(java.lang.String).
     * 
     * @param base
     *               the ArchiveFileLoaders object to register with the factory
     */
    public static void setArchiveFileLoaders(IArchiveFileLoaders base) {
        m_baseFileLoaders = base;
    }

    /**
     * Create a new IArchiveFileLoader object using the method
     * getNewArchiveFileLoader(java.lang.String) of the IArchiveFileLoaders
     * object registered by setArchiveFileLoaders(IArchiveFileLoaders).
     * 
     * @param id
     *               the identifier for the requested IArchiveFileLoader.
     *               If a null value is passed, the identifier is read
     *               from the "linker" settings
     *               (entry "archiveFileLoader", default "classic")
     * @return a new IArchiveFileLoader object with the specifed identifier
     *         or <em>null</em> if no IArchiveFileLoaders object is registered
     */
    public static IArchiveFileLoader getNewArchiveFileLoader(String id) {
        // This is checked before the id fallback, so an unregistered factory returns null without
        // reading the "linker" settings.
        if (m_baseFileLoaders == null) {
            return null;
        }
        if (id == null) {
            // A new RegistryProperties is created on each call with a null id. An explicit id
            // never consults the settings, and an empty id is passed through unchanged.
            id = new RegistryProperties("linker").get("archiveFileLoader",
                    "classic");
        }
        return m_baseFileLoaders.getNewArchiveFileLoader(id);
    }
}
