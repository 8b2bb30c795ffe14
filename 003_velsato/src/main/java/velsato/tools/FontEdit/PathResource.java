/*
 * File resource addressed by a folder path and a file name inside it.
 */
package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PathResource extends FileResource {
    /**
     * All three operations pass this pair unchanged to ZipArchives, so it must name an entry in
     * the archive the folder identifies.
     */
    private String fileName;
    private String folder;

    public PathResource(String folderPath, String filePath) {
        folder = folderPath;
        fileName = filePath;
    }

    /**
     * checks if the entry exists
     */
    @Override
    public final boolean exists() {
        return ZipArchives.hasEntry(folder, fileName);
    }

    /**
     * creates a new InputStream
     */
    @Override
    public final InputStream openInputStream() throws IOException {
        return ZipArchives.openEntry(folder, fileName);
    }

    /**
     * creates a new OutputStream
     */
    @Override
    public final OutputStream openOutputStream() throws IOException {
        return ZipArchives.openEntryForWrite(folder, fileName);
    }
}
