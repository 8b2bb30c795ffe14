package velsato.ide;

import java.io.IOException;
import java.util.Vector;

import velsato.editor.ValidationException;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/** 
 * A class that represents a single file entry.
 */
public abstract class AbstractFileEntry implements ProjectSource {
    public ResourceBundle   bundle     = ResourceBundleFactory.getResourceBundle(
    "velsato.util.comm.device");
    public String           name;       // the file name
    public int              index       = -1;
    public int              offset      = 0;
    public Vector           children    = null;
    public EditorFlags      attributes  = new EditorFlags(); // file attributes
    public boolean          dirty       = false;
    public IProjectEntry    parent;	
    
    /**
     * Creates a new file entry.
     * @param name the filename of the entry.
     * @param index  the entry index 
     * @param parent the entry's parent
     */
    public AbstractFileEntry(String name, int index, IProjectEntry parent)  {
        // The arguments are stored as given, with no checks, so name and parent may be null.
        this.name    = name;
        this.index   = index;
        this.parent  = parent; 
    }

    /**
     * @return the parent resource handle.
     */
    public final IProjectEntry getResources() {
        return parent;
    }

    /**
     * @return the offset value of the entry.
     */
    public final int getVersion() {
        // The version reported here is the offset field, so the two always have the same value.
        return offset;
    }
    
    /**
     * @return the file data.
     */
    public abstract byte[] getData();
    
    /**
     * @return returns the name of the file.
     */
    public String toString() {
        // This returns the same value as getName, which is null if the entry was built with a null
        // name.
        return name;
    }
    
    /**
     * @return the list of subchildren associated to the file.
     * @throws ValidationException 
     * @throws IOException 
     */
    public abstract Vector getChildren() throws ValidationException, IOException; 
    
    /**
     * @return the name of the file.
     */
    public final String getName() {
        return name;
    }
    
    /**
     * @return the metadata of the file.
     */
    public final EditorFlags getMetadata() {
        return attributes;
    }

    
}
