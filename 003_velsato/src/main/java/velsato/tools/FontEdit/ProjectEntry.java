package velsato.tools.FontEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;

/**
 * A single file entry of a project.
 */
public final class ProjectEntry {
    // The project which uses this file entry.
    public Project project;

    // The filename the file entry points to.
    public String fileName;

    // The label to visually represent this entry inside
    // the user interface.
    public String label;

    // The icon to represent this entry inside the user
    // interface.
    public String iconPath;

    // The kind of this entry; 0 means the path is relative to the project.
    public int kind = 0;

    /**
     * Supplies the streams; openStream and openOutputStream need it set.
     */
    public EntryStorage storage;

    /**
     * Constructs a ProjectEntry for a specified project and a given filename.
     * 
     * @param project
     * @param file
     */
    public ProjectEntry(Project project, String file) {
        this.project = project;
        fileName = file;
    }

    /**
     * Returns the path of the file, prefixed with the project directory
     * for kind 0.
     */
    public final String getPath() {
        // Kind 0 joins the project directory and fileName with "/"; any other kind uses fileName
        // as given.
        if (kind == 0) {
            return project.directory + "/" + fileName;
        } else {
            return fileName;
        }
    }

    /**
     * Updates the label.
     * 
     * @param label
     * @throws FontEditException
     */
    public final void setLabel(String label) throws FontEditException {
        // Each setter saves the whole project right away; if save throws, the field has already
        // changed.
        this.label = label;
        project.save();
    }

    public final void setIconPath(String icon) throws FontEditException {
        iconPath = icon;
        // The path stays stored whether or not the image loads.
        checkIcon(icon);
        project.save();
    }

    private void checkIcon(String icon) {
        try {
            new ImageStream(icon, -1, null);
        } catch (Exception e) {
            return;
        }
    }

    public final void setKind(int kind) throws FontEditException {
        this.kind = kind;
        project.save();
    }

    public final InputStream openStream() throws IOException {
        return storage.getInputStream();
    }

    public final OutputStream openOutputStream() throws IOException {
        // A project that is not writable yields null instead of an exception.
        return project.writable ? storage.getOutputStream() : null;
    }

    /**
     * Tests whether this ProjectEntry equals another ProjectEntry. ProjectEntry
     * objects are equal if their 'fileName's are equal.
     * 
     * @param obj
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ProjectEntry) {
            ProjectEntry e = (ProjectEntry) obj;
            // Only fileName is compared; kind, label and project are ignored.
            return fileName.equals(e.fileName);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return fileName == null ? 0 : fileName.hashCode();
    }
}
