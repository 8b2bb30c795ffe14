package velsato.util.project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.FormatInfo;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;

/**
 * 
 * This interface defines editable objects that have persistence.
 *
 */
public interface IEditableContent extends IEditableContentChild {

    boolean removeChild(IEditableContent child);

    String getDomain();

    String getParentString();

    IEditableContent getParent();

    IEditableContent createChild(FormatInfo format);

    /**
     * Output stream for saving on behalf of another content. FileContent ignores the argument and
     * opens its own file.
     */
    OutputStream getOutputStream(IEditableContent editableContent) 
            throws IOException;

    boolean hasChildren();

    ImageStream getIcon();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Compares against the state recorded by resetExternallyChanged, which FileContent also calls
     * when it opens its input stream.
     */
    boolean hasExternallyChanged();

    boolean isModified(boolean update);

    /**
     * FileContent ignores this call while the content is read-only.
     */
    void setModified(boolean b);

    void resetExternallyChanged();

    String getAbsolutePath();

    String getName();

    String getDisplayText();

    boolean isEmpty();

    /**
     * Returns the format of this editable content.
     * @return the format
     */
    FormatInfo getFormat();
    
    AbstractProjectLayer getParentLayer();

    void update() throws AbstractDetailedException;
    
    /**
     * Check whether this file is read-only or not.
     * @return true if this file is read-only, 
     * false if this file is not read-only
     */
    boolean isReadonly();

    /**
     * Mark the file as readonly or not
     * @param readonly value to mark this file with
     */
    void setReadonly(boolean readonly);

}
