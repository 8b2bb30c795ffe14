/*
 * Creates an archive file loader picked by name. The names in loaderNames and the classes in
 * loaderClasses are parallel arrays, so a name's position selects the class to instantiate. A null
 * or unknown name selects the first class.
 */
package velsato.ide;

import velsato.util.plugin.linker.IArchiveFileLoader;
import velsato.util.plugin.linker.IArchiveFileLoaders;

public final class ArchiveFileLoaders implements IArchiveFileLoaders {

    /**
     * The order must match loaderNames position by position, because both arrays share one index.
     */
    private static Class[] loaderClasses = {
        CachingArchiveFileLoader.class,
        ArchiveFileLoaderImpl.class,
        ClassFileLoader.class
    };

    private static String[] loaderNames = {
        "classic",
        "smart",
        "speedy"
    };

    public final IArchiveFileLoader getNewArchiveFileLoader(String version) {
        int i = 0;
        if (version != null) {
            for (i = 0; i < loaderNames.length; i++) {
                if (loaderNames[i].equals(version)) {
                    break;
                }
            }
            // When no name matches, the loop leaves i equal to the array length, and resetting it
            // keeps the index in range: "speedy" gives index 2, while "fast" gives index 0.
            if (i >= loaderNames.length) {
                i = 0;
            }
        }

        try {
            return (IArchiveFileLoader) loaderClasses[i].newInstance();
        } catch (InstantiationException ex) {
            // ignore
        } catch (IllegalAccessException ex) {
            // ignore
        }
        // Reached only when reflective instantiation fails, in which case the caller gets null
        // instead of an exception.
        return null;
    }

}
