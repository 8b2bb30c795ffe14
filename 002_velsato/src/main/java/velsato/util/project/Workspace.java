package velsato.util.project;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import velsato.editor.PropertyTree;
import velsato.util.file.File;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.xml.XMLException;

public class Workspace {
    /**
     * Supplies the workspace file extension used by rename.
     */
    private static ResourceBundle resBundle = ResourceBundleFactory.getResourceBundle("velsato.util.project"); //$NON-NLS-1$

    public String name;
    public File file = null;

    private PropertyTree properties = new PropertyTree();

    /**
     * Load a {@link Workspace} from an XML file.
     *
     * @param filepath
     *            Absolute path to XML file.
     * @return true if opening file has been successful.
     */
    public boolean loadFromXmlFile(String filepath) {
        // The file is set before reading, so even a failed load leaves it pointing at filepath.
        this.file = new File(filepath);

        FileInputStream fis = null;
        boolean ret;
        WorkspaceMapper mapper;

        // Any read or parse failure returns false. The workspace may already be partly filled from
        // the failed parse.
        try {
            fis = new FileInputStream(this.file);
            mapper = new WorkspaceMapper();
            mapper.unmarshal(this, fis);
            ret = true;
        } catch (FileNotFoundException e) {
            ret = false;
        } catch (IOException e) {
            ret = false;
        } catch (XMLException e) {
            ret = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }

        return ret;
    }

    /**
     * Save {@link Workspace} to its corresponding XML file.
     */
    public void saveToXmlFile() {

        try {
            // A failure to resolve the path or to save is only printed.
            this.saveToXmlFile(this.file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save this {@link Workspace} to an XML file.
     *
     * @param filepath
     *            Absolute path of the destination.
     * @throws IOException if the workspace could not be written
     */
    public void saveToXmlFile(String filepath) throws IOException {
        File file = new File(filepath);
        // The file is switched before writing, so later saves go to this path even if this write
        // fails. Write errors are thrown to the caller.
        this.setFile(file);

        FileOutputStream fos = null;
        WorkspaceMapper marshaller;

        try {
            fos = new FileOutputStream(file);
            marshaller = new WorkspaceMapper();
            marshaller.marshal(this, fos);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (XMLException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Rename this {@link Workspace}.
     *
     * @param name
     *            The new {@link Workspace} name.
     * @return true if {@link Workspace} could be renamed.
     */
    public boolean rename(String name) {
        if (file == null) {
            return false;
        } else {
            String ext = resBundle.getString("file.workspace.ext");
            // Keeps the same directory and appends the bundle extension, so the name "demo"
            // becomes "demo.<ext>". Name and file change only if the rename on disk succeeds.
            File newFile = new File(file.getParent(), name + "." + ext);
            if (file.renameTo(newFile)) {
                this.setFile(newFile);
                this.setName(name);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Indicates whether there are workspace properties or not.
     *
     * @return true if there are workspace properties
     */
    public boolean hasProperties() {
        if (!properties.isEmpty()) {

            // The property tree is NOT empty.
            return true;
        } else {

            // The property tree IS empty.
            return false;
        }
    }

    /**
     * Indicates whether a property tree node exists or not.
     *
     * @param nodepath
     *            Node path to check.
     * @return true if tree node exists, false if not.
     */
    public boolean existsPropertyNode(String nodepath) {
        return properties.exists(nodepath);
    }

    /**
     * Returns the workspace property tree.
     *
     * @return A Workspace properties reference.
     */
    public PropertyTree getProperties() {
        return properties;
    }

    /**
     * Returns a sub property tree of the workspace properties.
     *
     * @param subPropertyPath
     *            Path of the sub property tree.
     * @return A IProperties reference.
     */
    public IProperties getProperties(String subPropertyPath) {
        return this.properties.getProperties(subPropertyPath);
    }

    /**
     * Removes a property tree node.
     *
     * @param nodepath
     *            Tree node path.
     */
    public void removeNode(String nodepath) {
        // Does nothing if the node does not exist.
        if (this.properties.exists(nodepath)) {
            this.properties.getProperties(nodepath).remove();
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }
}
