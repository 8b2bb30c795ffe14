package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stored file entry.
 *
 */
public final class StoredFileEntry
        extends EntryData {
    /**
     * Folder name.
     */
    private String folderName;

    /**
     * File name.
     */
    private String fileName;

    /**
     * Create file access.
     *
     * @param folderName folder name
     * @param fileName   file name
     */
    public StoredFileEntry(String folderName, String fileName) {
        // Folder and file name together identify the entry in ZipArchive, and every method passes
        // both unchanged.
        this.folderName = folderName;
        this.fileName = fileName;
    }

    /**
     * Check if file exists.
     *
     * @return true if file exists
     */
    @Override
    public final boolean exists() {
        // The archive is asked on every call, so the result is not cached.
        return ZipArchive.hasEntry(folderName, fileName);
    }

    /**
     * Open input stream for file.
     *
     * @return input stream
     */
    @Override
    public final InputStream openInputStream()
            throws IOException {
        return ZipArchive.readEntry(folderName, fileName);
    }

    /**
     * Open output stream for file.
     *
     * @return output stream
     */
    @Override
    public final OutputStream openOutputStream()
            throws IOException {
        // Writes go through the archive too, and no plain file is opened.
        return ZipArchive.openEntryStream(folderName, fileName);
    }
}
