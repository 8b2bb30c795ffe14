/*
 * Represents a library stored as a directory, with its entry list kept in a libspec.jspec file
 * inside it. The spec file is written and read with LibrarySpecMapper through "jibx" marshalling
 * contexts. When load finds no spec file, it scans the directory tree into entries and then calls
 * save. Resources are handed out only for this library's own entries of kind 0, as local files.
 */
package velsato.tools.FontEdit;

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

public final class FolderLibrary extends Library {

    public FolderLibrary(LibraryManager mgr, String path) throws FontEditException {
        super(mgr, path);
        this.iconName = "folder_open.gif";
        setIcon(iconName);
    }

    @Override
    public final void save() throws FontEditException {
        // Writing is skipped unless the inherited modified flag is set.
        if (!modified) {
            return;
        }

        // For path "/lib" the spec file is "/lib/libspec.jspec".
        File in = new File(path + "/" + "libspec" + "." + "jspec");
        if (!in.exists()) {
            // Marked as missing until the file and its parent directories are created, so a failed
            // create leaves exists false.
            exists = false;
            try {
                in.getParentFile().mkdirs();
                in.createNewFile();
                exists = true;
            } catch (IOException ex) {
                throw new FontEditException("Can't create file: " + in.getAbsolutePath());
            }
        }
        try {
            FileOutputStream out = new FileOutputStream(in);
            LibrarySpecMapper p = new LibrarySpecMapper();
            try {
                IMarshallingContext mContext = MarshallingContextFactory.create("jibx", out);
                p.marshal(this, mContext);
                // endDocument completes the XML output before the stream is closed in the finally
                // block.
                mContext.endDocument();
            } catch (XMLException ex) {
                throw new FontEditException("Can't write file: " + in.getAbsolutePath());
            } finally {
                try {
                    // Close errors are ignored so they don't replace an exception already being
                    // thrown.
                    out.close();
                } catch (IOException ex) {
                }
            }
        } catch (FileNotFoundException ex) {
            throw new FontEditException("Can't write file: " + in.getAbsolutePath());
        }
    }

    @Override
    public final void load() throws FontEditException {
        // A missing directory sets exists to false and returns without error or entries.
        File in = new File(path);
        if (!in.exists()) {
            exists = false;
            return;
        }
        exists = true;
        
        try {
            in = new File(path + "/" + "libspec" + "." + "jspec");
            if (!in.exists()) {
                // With no spec file, entries come from the directory scan, which then calls save.
                collectFiles();
                return;
            }
            FileInputStream out = new FileInputStream(in);
            LibrarySpecMapper p = new LibrarySpecMapper();
            try {
                // XML parse errors are caught here and not passed on; only a file that can't be
                // opened raises FontEditException.
                p.unmarshal(this, UnmarshallingContextFactory.create("jibx", out));
            } catch (XMLException ex) {
            } finally {
                try {
                    out.close();
                } catch (IOException ex) {
                }
            }
        } catch (FileNotFoundException ex) {
            throw new FontEditException("Can't read file: " + in.getAbsolutePath());
        }
    }

    @Override
    public final boolean isValid() {
        File dir = new File(path);
        if (!(dir.exists() && dir.isDirectory())) {
            return false;
        }
        File mf = new File(path + "/" + "libspec" + "." + "jspec");
        // Valid when the directory holds the spec file or any file at all; an empty directory is
        // not valid.
        if (mf.exists() || (dir.listFiles().length > 0)) {
            return true;
        }
        return false;
    }

    @Override
    public final FileResource getResource(ProjectEntry entry) throws FontEditException {
        String path = entry.getPath();
        // Only entries owned by this library with kind 0 are resolved here.
        if (!(entry.project == this && entry.kind == 0)) {
            throw new FontEditException("File isn't local: " + path);
        }
        File file = new File(path);
        if (!file.exists()) {
            throw new FontEditException("File don't exist: " + path);
        }
        return new LocalFileResource(file);
    }

    private ArrayList collectFiles() throws FontEditException {
        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            File[] childs = directory.listFiles();
            for (int i = 0; i < childs.length; i++) {
                // Top-level files start with an empty prefix, so entry names are relative to the
                // library root.
                collectFile("", childs[i]);
            }
        }
        // save still returns early unless modified is set.
        save();
        return entries;
    }

    private void collectFile(String path, File f) throws FontEditException {
        if (f.isDirectory()) {
            File[] childs = f.listFiles();
            for (int i = 0; i < childs.length; i++) {
                // The prefix grows with each directory level; for example, file a.png in sub
                // becomes "sub/a.png".
                collectFile(path + f.getName() + "/", childs[i]);
            }
        } else {
            path = path + f.getName();
            // Only the root spec file is excluded; "sub/libspec.jspec" would be added as an entry.
            if (!path.equals("libspec.jspec")) {
                boolean has_art = false;
                // Linear search by fileName, so a file already listed is not added twice.
                for (int i = 0; i < entries.size(); i++) {
                    ProjectEntry pf = (ProjectEntry) entries.get(i);
                    if (pf.fileName.equals(path)) {
                        has_art = true;
                        break;
                    }
                }
                if (!has_art) {
                    addEntry(new ProjectEntry(this, path));
                }
            }
        }
    }
}
