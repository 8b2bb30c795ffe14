package velsato.util.plugin.linker;

import velsato.editor.RegistryProperties;

/**
 * Factory for IArchiveFilePool objects.
 * The factory must be initialized with a IArchiveFilePoolLoaders object,
 * which creates the requested IArchiveFilePool objects.
 *
 * @see velsato.util.plugin.linker.IArchiveFilePool
 * @see velsato.util.plugin.linker.IArchiveFilePoolLoaders
 * 
 */

public class ArchiveFilePoolFactory {
    /**
     * Static and shared. It is null until setFilePoolLoaders runs, and a later call replaces it
     * for every caller.
     */
    private static IArchiveFilePoolLoaders m_filePoolLoaders;

    /**
     * This method must be called with a IArchiveFilePoolLoaders object as a
     * parameter before getNewArchiveFilePool(java.lang.String) can be used.<br>
     *
     * @param filePoolLoaders
     *               the source for the requested IArchiveFilePool objects
     */
    public static void setFilePoolLoaders(IArchiveFilePoolLoaders filePoolLoaders) {
        m_filePoolLoaders = filePoolLoaders;
    }

    /**
    * If the attribute id is null, the identifier
    * for the requested IArchiveFilePool is read from the
    * "linker" settings (entry "archiveFilePool", default "classic").
    * 
    * @param id
    *               the identifier for the requested IArchiveFilePool.
    * @return an new IArchiveFilePool object with the specifed identifier
    *         or <em>null</em> if no IArchiveFilePoolLoaders object is registered
    */
    public static IArchiveFilePool getNewArchiveFilePool(String id) {
        // With nothing registered, this returns null before the settings are touched.
        if (m_filePoolLoaders == null) {
            return null;
        }
        if (id == null) {
            // Only a null id falls back to the "archiveFilePool" entry. Any other id, even an
            // empty one, goes to the registered loaders as given.
            id = new RegistryProperties("linker")
                    .get("archiveFilePool", "classic");
        }
        return m_filePoolLoaders.getNewArchiveFilePool(id);
    }
}
