package velsato.util.project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.tools.MelodyEdit.FileFormat;
import velsato.tools.MelodyEdit.Marker;
import velsato.tools.MelodyEdit.ContentOptions;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;

/**
 * An interface each project content must implement to become part of the project model.
 * Tree like structure used in the project tree view.
 */
public interface IEditableContent extends Marker
{

  /**
   * Creates a child content object of the given file format under this content in the tree.
   */
  public abstract IEditableContent createChild(FileFormat format );

  /**
   * Check if the content object has been changed externally.
   *
   * @return  <code>true</code> if external changes occured,
   *          otherwise <code>false</code>.
   */
  public boolean hasExternallyChanged();

  /**
   * Set the extern modification to false for the specified object.
   * This will <b>NOT</b> set the parent/child objects external modify.
   */
  public void resetExternallyChanged();

  /**
   * Get the absolute path of the designated project object.
   * @return  A platform indepent absolute path of the project.
   */
  public abstract String getAbsolutePath();

  /**
   * Get the name of the designated project object.
   * @return  The name of the project.
   */
  public abstract String getName();

  /**
   * Gets the string which will be displayed.
   * This can differ from the name.
   * @return the text to display.
   */
  public abstract String getDisplayText();

  /**
   * Check if there are childs.
   */
  public boolean hasChildren();

  /**
   * Get the image for the designated project content.
   * @return  A velsato.util.display.ImageStream object, otherwise <code>null</code>.
   */
  public ImageStream getIcon();

  /**
   * Returns an input stream to read the designated project content object.
   * @throws  IOException In a case of some IO errors.
   * @return  The instance of the data stored in the object.
   */
  public InputStream getInputStream() throws IOException;

  /**
   * Get an OutputStream with a specified destination or null if it not possible.
   */
  public OutputStream getOutputStream() throws IOException;

  /**
   * Check if the content object is modified since the last save operation.
   *
   * @return  <code>true</code> if modifications occured since the last save
   *          operation, otherwise <code>false</code>.
   */
  public boolean isModified( boolean checkReal );

  /**
   * Mark this object as modified.
   */
  public void setModified( boolean modified);
  
  /**
   * Set the Readonly option for the given content object.
   * Objects marked as readonly will not be modified through the save operation.
   */
  public void setReadonly( boolean readonly);
  
  /**
   * When the object is set as readonly it will not be modified anymore.
   */
  public boolean isReadonly();

  /**
   * Remove the specified content object from the projects content tree.
   * @param   child The child content to remove.
   * @return  <code>true</code> if the child was removed.
   */
  public boolean removeChild( IEditableContent child);


  /**
   * Check if this content has no size.
   */
  public boolean isEmpty();
  

  /**
   * Get the parent content object.
   * @return  The parent content.
   */
  public IEditableContent getParent();

  /**
   * Get the name of the parent project object.
   * @return  The name of the parent project.
   */
  public String getParentString();

  /**
   * The domain this object is surrounded
   * as <code>String</code> object.
   *
   * @return  The domain of the content.
   */
  public abstract String getDomain();

  /**
   * Get the file format type for that kind of content file.
   * @return the current content format type
   */
  public FileFormat getFormat();


  public ContentOptions getParentLayer();

  /**
   * Update a loaded ContentObject or be informed about modifications.
   * 
   * @throws  AbstractDetailedException while updating the object.
   */
  public void update() throws AbstractDetailedException;
  
  /**
   * Get an OutputStream for the given content object.
   */
  public OutputStream getOutputStream( IEditableContent contentObject) throws IOException;

}
