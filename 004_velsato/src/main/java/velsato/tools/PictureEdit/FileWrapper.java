/*
 * Wraps one file as project content: it opens read and write streams on it, notices edits made by
 * other programs through the file's last-modified time, and takes name, domain and icon from the
 * file format found for it. getInputStream and resetExternallyChanged store the current timestamp,
 * and hasExternallyChanged compares the file against that stored value, so only changes since the
 * last read are reported. Equality is by canonical path, and read-only state comes from the file
 * itself.
 */
package velsato.tools.PictureEdit;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.project.IEditableContent;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * Base implementation for file based project components, i.e., components saved as file.
 */
public class FileWrapper extends BaseContent 
{
    /** access to default language ressources */
    public static ResourceBundle resources
    =  ResourceBundleFactory.getResourceBundle("velsato.util.project");

    /** related file */
    public File file;

    /** keep last modified time to check whether the file is changed by an external application */
    public long lastModifiedTime;
    
    /** icon for the file */
    public ImageStream icon;
    
    /**
     * Leaves file unset; methods such as getName and getInputStream dereference it, so it must be
     * assigned before they are used.
     */
    public FileWrapper() {}
    
    /** Create a new file component.
     * @param f linked file
     * @param parent parent layer
     */
    public FileWrapper(File f, AbstractProjectLayer parent) {
        super();

        this.file = f;
        parentLayer = parent;

        try {
            // If the lookup throws EditorException, format and icon are not assigned here; getName
            // and getDomain allow for this by checking format for null.
            format = FileFormatRegistry.findByFile(file);
            icon = format.openInputStream();
        } catch(EditorException e) {
        }
    }


    public InputStream getInputStream() throws IOException {
        resetExternallyChanged();

        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException fnfe) {
            throw new IOException(fnfe.getMessage());
        }
    }

    public void resetExternallyChanged() {
        lastModifiedTime = file.lastModified();
    }


    public OutputStream getOutputStream() throws IOException {
        // A missing or unopenable file is reported with the stream's own message; any other
        // failure becomes a localized message that says whether the file is write-protected.
        try {
            return new FileOutputStream(file);
        } catch(FileNotFoundException ffne) {
            throw new IOException(ffne.getMessage());
        } catch(Exception e) {
            if (!file.canWrite())
                throw new IOException(resources.getString("error.file.is.write.protected"));
            else
                throw new IOException(resources.getString("error.saving.file"));
        }
    }

    public boolean hasExternallyChanged() {
        // Any difference counts, so a file replaced by an older copy is reported as changed too.
        if (file.lastModified() != lastModifiedTime)
            return true;
        else
            return false;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        String name = file.getName();
        String ext = null;

        // Example: name "photo.png" with extension "png" gives substring(0, 9 - 3 - 1) = "photo";
        // "photo.PNG" is kept whole because endsWith is case-sensitive, and a null format keeps
        // the full name.
        if (format != null && (ext = format.getExtension()) != null) {
            if (name.endsWith("."+ext))
                name = name.substring(0,name.length()-ext.length()-1);
        }

        return name;
    }

    public String getAbsolutePath() 
    {
        return file.getAbsolutePath();
    }

    public String toString() {
        return file.toString();
    }

    public boolean isEmpty() {
        if (!file.exists())
            return true;
        else
            return false;
    }
  
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        else if (obj instanceof FileWrapper) {
            File other = ((FileWrapper)obj).getFile();
            
            // Canonical paths make wrappers equal when they reach the same file by different
            // paths, and absolute paths are compared if resolving fails; a wrapper without a file
            // equals no other instance.
            if (other == null || file == null)
                return false;
            
            try {
                return other.getCanonicalPath().equals(file.getCanonicalPath());
            } catch(IOException e) {
                return other.getAbsolutePath().equals(file.getAbsolutePath());
            }
        } else
            return false;
    }
    
    public ImageStream getIcon() {
       return icon;
    }
    
    public String getDomain() 
    {
        if (format != null)
            return format.getDomain();
        else
            return null;
    }

    public String getParentString() 
    {
        try {
            return file.getParentFile().getCanonicalPath();
        } catch(Exception e) {
            return file.getParent();
        }
    }

    public void update() throws AbstractDetailedException 
    {
    }
    
    public String getDisplayText() {
        return getName();
    }

    public OutputStream getOutputStream(IEditableContent child) throws IOException 
    {
        return getOutputStream();
    }
    
    public IEditableContent createChild(ContentFormat format) {
        return null;
    }
    
    public boolean removeChild(IEditableContent child) {
        return false;
    }
    
    public boolean isReadonly() {
        return file.isReadonly();
    }
    
    public void setReadonly(boolean b) {
        file.setReadonly(b ? true : false);
    }

    public boolean isModified(boolean callUpdate) 
    {
        return modified;
    }
    
    public void setModified(boolean b) {
        // On a read-only file the call is ignored, so modified keeps its value.
        if (!isReadonly()) 
            modified = b;
    }
}
