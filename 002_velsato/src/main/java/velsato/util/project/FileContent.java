package velsato.util.project;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * This object represents a file content in a Velsato project.
 */
public class FileContent extends AbstractEditableContent {

    /**
     * none
     */
    public static ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.project");
    public File m_file;
    public long m_lastModified;
    public ImageStream m_icon;
    
    /**
     * No-argument constructor; it leaves the file and the format unset, so m_file must be assigned
     * before any method that reads it is called.
     */
    public FileContent() {
    }
    
    /**
     * Constructor that creates a file content from a file with the given parent
     * @param f file
     * @param parent layer the content belongs to
     */
    public FileContent(File f, AbstractProjectLayer parent) {
        m_file = f;
        m_parentLayer = parent;
        try {
            // When no format is registered for the file, the exception is swallowed and m_format
            // may stay null. getName then keeps the full file name, and getDomain returns null.
            m_format = FileFormatRegistry.getByFile(m_file);
            m_icon = m_format.getImageStream();
        } catch (ConfigurationException ce) {
            // no registered format: the icon stays unset
        }
    }

    /**
     * Opens and returns an input stream to the editable content
     * @return an input stream to the editable content
     * @throws IOException if an I/O error occurs
     */
    public InputStream getInputStream() throws IOException {
        // Records the modification time at the moment of reading, so hasExternallyChanged reports
        // only changes made after this read.
        resetExternallyChanged();
        try {
            return new FileInputStream(m_file);
        } catch (FileNotFoundException fnfe) {
            // Rewrapped as a plain IOException that carries only the message text.
            throw new IOException(fnfe.getMessage());
        }
    }

    /**
     * Resets the internal value indicating that the underlying file has been modified outside of the IDE 
     */
    public void resetExternallyChanged() {
        m_lastModified = m_file.lastModified();
    }

    /**
     * Opens and returns an output stream to the editable content
     * @return an output stream to the editable content
     * @throws IOException if an I/O error occurs
     */
    public OutputStream getOutputStream() throws IOException {
        // A FileNotFoundException is rewrapped. Any other exception reports write protection when
        // the file cannot be written, and otherwise falls through to the generic saving error
        // below.
        try {
            return new FileOutputStream(m_file);
        } catch (FileNotFoundException fnfe) {
            throw new IOException(fnfe.getMessage());
        } catch (Exception e) {
            if (!m_file.canWrite()) {
                throw new IOException(m_resourceBundle.getString("error.file.is.write.protected"));
            }
        }
        // Reached only after an exception other than FileNotFoundException, on a file that is
        // writable.
        throw new IOException(m_resourceBundle.getString("error.saving.file"));
    }
    
    /**
     * Returns true if the editable content changed by something different than the IDE
     * @return true if the editable content changed by something different than the IDE
     */
    public boolean hasExternallyChanged() {
        // Any difference from the time recorded at the last read counts as a change, including an
        // older timestamp.
        if (m_file.lastModified() != m_lastModified) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns the file associated to the editable content
     * @return the file associated to the editable content
     */
    public File getFile() {
        return m_file;
    }

    /**
     * Returns the name of the file
     * @return the name of the FileContent
     */
    public String getName() {
        String fileName = m_file.getName();
        String suffix = null;
        // Strips the format suffix together with its dot, e.g. "Main.java" with suffix "java"
        // gives "Main". The match is case-sensitive, so "Main.JAVA" keeps its suffix, and a name
        // without the dot is left whole.
        if (m_format!=null && (suffix = m_format.getSuffix())!=null) {
            if (fileName.endsWith("."+suffix)) {
                fileName = fileName.substring(0, fileName.length()-suffix.length()-1);
            }
        }
        return fileName;
    }


    /**
     * Returns the absolute path to the file
     * @return the absolute path to the file
     */
    public String getAbsolutePath() {
        return m_file.getAbsolutePath();
    }

    /**
     * Returns a string representation of this object
     * @return a string representation of this object
     */
    public String toString() {
        return m_file.toString();
    }
    
    /**
     * Removes the child from the list of children
     * @param child the children to be removed
     * @return true if the component was removed, false otherwise.
     */
    
    public boolean removeChild(IEditableContent child){
    	// A file content has no children, so nothing can be removed.
    	return false;
    }
    

    /**
     *
     * @return the icon of this content.
     */
    public ImageStream getIcon() {
        return m_icon;
    }

    public String getDomain() {
        if(m_format!=null) {
            return m_format.getHref();
        } else {
            return null;
        }
    }

    public void update() throws AbstractDetailedException {
    }
    

    public int getLayerIndex() {
        return 0;
    }

    /**
     * Only a missing file counts as empty; an existing zero-length file does not.
     */
    public boolean isEmpty() {
        if (!m_file.exists())
            return true;
        return false;
    }


    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * Two FileContents are equal if the underlying File equals the other
     * FileContent
     */
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(o instanceof FileContent) {
            File f = ((FileContent)o).getFile();
            if(f == null || m_file == null) {
                return false;
            } else {
                try {
                    // Equality is by canonical path, so two File objects that name the same file
                    // in different forms compare equal.
                    return f.getCanonicalPath().equals(m_file.getCanonicalPath());
                } catch (IOException ioe) {
                    // If a canonical path cannot be resolved, the absolute paths are compared
                    // instead.
                    return f.getAbsolutePath().equals(m_file.getAbsolutePath());
                }
            }
        }
        return false;
    }

    /**
     * Hash of the same path that equals compares.
     */
    public int hashCode() {
        if (m_file == null) {
            return 0;
        }
        try {
            return m_file.getCanonicalPath().hashCode();
        } catch (IOException ioe) {
            return m_file.getAbsolutePath().hashCode();
        }
    }

    /**
     * Returns the display text of the content.
     * @return the display text
     */
    public String getDisplayText() {
        return getName();
    }
    
    public IEditableContent createChild(FormatInfo format) {
        return null;
    }
    
    @Override
    public boolean isReadonly() {
        return m_file.isReadonly();
    }
    
    @Override
    public void setReadonly(boolean readonly) {
        m_file.setReadonly(readonly);
    }
    
    public OutputStream getOutputStream(IEditableContent modifier) throws IOException {
        return getOutputStream();
    }

    public boolean isModified(boolean update) {
        // The update argument is ignored; the stored flag is returned as it is.
        return m_modified;
    }

    public void setModified(boolean modified) {
        // While the file is read-only, the modified flag is left unchanged.
        if (!isReadonly())
            m_modified = modified;
    }

    public String getParentString() {
        try {
            // Canonical parent path. Any failure here, including a file without a parent, falls
            // back to getParent().
            return m_file.getParentFile().getCanonicalPath();
        }
        catch (Exception e) {
        }
        return m_file.getParent();
    }

}
