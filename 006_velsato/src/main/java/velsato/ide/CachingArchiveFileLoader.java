package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFileLoader;

/**
 * An archive file loader with caching.
 */
public class CachingArchiveFileLoader implements IArchiveFileLoader {

    private HashMap cache = new HashMap();

    /**
     * {@inheritDoc}
     * 
     * @param file
     *            the location of the archive file to load
     * @return the archive file corresponding to the given location
     * @throws IOException
     *             if the file cannot be loaded.
     */
    public IArchiveFile loadFile(File file) throws IOException {
	ArchiveFileEntry entry;
	// The entry is reloaded only when the file is newer than the cached one. A file set to an
	// older time keeps the stale entry.
	if ((entry = (ArchiveFileEntry) cache.get(file)) == null || entry.lastModified < file.lastModified()) {
	    entry = new ArchiveFileEntry(file);
	    cache.put(file, entry);
	}
	return entry;
    }

}
