package velsato.tools.PictureEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Folder-based picture library.
 *
 */
public final class FolderLibrary
        extends ContentSource {
    /**
     * Create folder-based picture library.
     *
     * @param manager     parent library manager
     * @param description description of library
     */
    public FolderLibrary(LibraryManager manager, String description)
            throws PictureException {
        // The icon path is set after the superclass constructor, so probeImage checks this
        // library's folder icon.
        super(manager, description);
        imagePath = "folder_open.gif";

        // try to load image
        probeImage(imagePath);
    }

    /**
     * Write content specification of the library.
     *
     * @throws PictureException if the specification file can't be created or written
     */
    @Override
    public final void refresh()
            throws PictureException {
        // check if our library content was modified
        if (!modified) return;

        // open/create file
        File file = new File(location + "/" + "libspec" + "." + "jspec");
        // A missing specification file is created, along with any missing parent folders, before
        // it is marshalled.
        if (!file.exists()) {
            readOnly = false;

            // create not existing library
            try {
                // The path always contains a separator, so getParentFile returns the library
                // folder to create.
                File path = file.getParentFile();
                path.mkdirs();
                file.createNewFile();
                readOnly = true;
            } catch (IOException exception) {
                throw new PictureException("Can't create file: " + file.getAbsolutePath());
            }
        }

        // marshal it
        try {
            // Opening the stream truncates any existing specification before the marshaller writes
            // the whole content again.
            FileOutputStream stream = new FileOutputStream(file);
            SpecificationMarshaller marshaller = new SpecificationMarshaller();
            try {
                IMarshallingContext context = MarshallingContextFactory.create("jibx", stream);
                marshaller.marshal(this, context);
                context.endDocument();
            } catch (XMLException exception) {
                throw new PictureException("Can't write file: " + file.getAbsolutePath());
            } finally {
                try {
                    stream.close();
                } catch (IOException exception) {
                    throw new PictureException("Can't write file: " + file.getAbsolutePath());
                }
            }
        } catch (FileNotFoundException exception) {
            throw new PictureException("Can't write file: " + file.getAbsolutePath());
        }
    }

    /**
     * Populate library with its content.
     *
     * @throws PictureException if the specification file can't be read
     */
    @Override
    public final void doUpdate()
            throws PictureException {
        File file;

        // check root folder
        file = new File(location);
        // A missing root folder is not an error: the library stays empty and readOnly is cleared.
        if (!file.exists()) {
            readOnly = false;
            return;
        }
        readOnly = true;

        // read library specification
        file = new File(location + "/" + "libspec" + "." + "jspec");

        // Without a specification file the folder is scanned, and scanFiles calls refresh to write
        // the result out.
        if (!file.exists()) {
            // generate specification by scanning files in library
            scanFiles();
            return;
        }

        // parse file
        try {
            FileInputStream stream = new FileInputStream(file);
            SpecificationMarshaller marshaller = new SpecificationMarshaller();
            try {
                // Entries are unmarshalled into this library itself, not into a new object.
                marshaller.unmarshal(this, UnmarshallingContextFactory.create("jibx", stream));
            } catch (XMLException exception) {
                throw new PictureException("Can't read file: " + file.getAbsolutePath());
            } finally {
                try {
                    stream.close();
                } catch (IOException exception) {
                }
            }

        } catch (FileNotFoundException exception) {
            throw new PictureException("Can't read file: " + file.getAbsolutePath());
        }

    }

    /**
     * Check if package is in readonly state.
     *
     * @return true if package is in readonly state
     */
    @Override
    public final boolean isReadOnly() {
        // check if content source is reachable
        File file = new File(location);
        // A missing path, or a path that is a plain file, counts as not read-only.
        if (!file.exists() || !file.isDirectory()) return false;

        // check if library specification is accessible
        file = new File(location + "/" + "libspec" + "." + "jspec");
        if (!file.exists()) {
            // Without a specification, an empty folder counts as writable and any content makes it
            // read-only.
            File[] files = new File(location).listFiles();
            if (files.length <= 0) return false;
        }

        // presume it's readonly
        return true;
    }

    /**
     * Open stream for reading/writing content item.
     *
     * @param entry content item
     * @return read/write access
     * @throws PictureException if the file doesn't exist or isn't local
     */
    @Override
    public final EntryData openEntry(SpecEntry entry)
            throws PictureException {
        // build path to file
        String path = entry.getFullPath();

        // is it called for this source ?
        if ((entry.owner == this)
                && (entry.kind == 0)) {

            // open data source for file
            File file = new File(path);
            // Existence is checked here, so callers get a PictureException instead of failing on
            // first read.
            if (!file.exists()) {
                throw new PictureException("File don't exist: " + path);
            }
            return new FileDataSource(file);
        } else {
            // Entries owned by another source, or of a kind other than 0, are not served from this
            // folder.
            throw new PictureException("File isn't local: " + path);
        }
    }

    /**
     * Extract files to store them in the library content specification.
     *
     * @return collected files in the root directory
     * @throws PictureException if the specification can't be written
     */
    private ArrayList scanFiles()
            throws PictureException {
        // Only the top level is listed here, and collectFiles descends further. Top-level items
        // get an empty prefix, so paths stay relative to the library root.
        File dir = new File(location);
        if (dir.exists() && dir.isDirectory()) {
            File files[] = dir.listFiles();
            for (int n = 0; n < files.length; n++)
                collectFiles("", files[n]);
        }

        // refresh library specification
        refresh();

        // return collected entries
        return entries;
    }

    /*
     * Collect all files recursivly in given root folder.
     *
     * @param path   relative path of the folder
     * @param folder process given folder
     */
    private void collectFiles(String path, File folder)
            throws PictureException {
        // Each folder adds its name and a slash to the relative path. For example, b.gif inside
        // top-level folder a becomes "a/b.gif".
        if (folder.isDirectory()) {
            File files[] = folder.listFiles();
            for (int n = 0; n < files.length; n++)
                collectFiles(path + folder.getName() + "/", files[n]);
        } else {

            // ignore library specification
            String full = path + folder.getName();
            // Only the root specification is skipped. A libspec.jspec in a subfolder has a
            // prefixed path and is collected.
            if (full.equals("libspec.jspec"))
                return;

            // check if entry with name exists
            boolean exists = false;
            // The linear search keeps paths unique, so rescanning never adds the same file twice.
            for (int n = 0; n < entries.size(); n++) {
                SpecEntry entry = (SpecEntry) entries.get(n);
                if (entry.path.equals(full)) {
                    exists = true;
                    break;
                }
            }

            // Create new entry
            if (!exists) {
                // The new entry is handed to loadEntry rather than added to entries here.
                SpecEntry subentry = new SpecEntry(this, full);
                loadEntry(subentry);
            }
        }
    }
}
