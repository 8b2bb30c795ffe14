package velsato.util.library.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.FormatInfo;
import velsato.util.display.ImageStream;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.library.Library;
import velsato.util.library.entry.Entry;
import velsato.util.project.AbstractEditableContent;
import velsato.util.project.IEditableContent;

/**
 * Implementation of the IEditableContent representing entities.
 */
public class EntityEditableContent extends AbstractEditableContent {

  /**
   * Stays null when the format lookup fails in the constructor.
   */
  public ImageStream m_icon;
  public long m_lastModified;
  public Entry m_entry;

  /**
   * Construct an EntityEditableContent
   * 
   * @param entry
   *          the entry of the entity
   */
  public EntityEditableContent(Entry entry) {
    // Most methods dereference m_entry without a check, so entry must not be null.
    m_entry = entry;
    try {
      // A ConfigurationException from the lookup is swallowed so construction never fails on it;
      // getIcon then returns null.
      m_format = FileFormatRegistry.getByEntry(m_entry);
      m_icon = m_format.getImageStream();
    }
    catch (ConfigurationException e) {
      // ignore any error here (m_icon remains null)
    }

  }

  /**
   * Does nothing for entity content.
   */
  public void update() throws AbstractDetailedException {

  }

  /**
   * Gets the contained data as an InputStream.
   * 
   * @return an InputStream
   */
  @Override
  public InputStream getInputStream() throws IOException {
    // Reset before handing out the stream so changes found after this read count as new ones.
    resetExternallyChanged();
    return m_entry.getInputStream();
  }

  /**
   * Gets the contained data as an OutputStream.
   * 
   * @return an OutputStream
   */
  @Override
  public OutputStream getOutputStream() throws IOException {
    return m_entry.getOutputStream();
  }

  /**
   * Checks if the the backing store has (for example) been modified since last
   * update.
   * 
   * @return boolean informing about local changes
   */
  @Override
  public boolean hasExternallyChanged() {
    // TODO properly implement hasExternallyChanged
    return false;
  }

  /**
   * Resets the externally changed flag. This is called when reading the
   * contents so that new changes discovered will cause it to return true again.
   */
  @Override
  public void resetExternallyChanged() {
    // TODO properly implement resetExternallyChanged
  }

  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.IEditableContent#getName()
   */
  @Override
  public String getName() {
    String name = m_entry.getName();
    String suffix;
    // Strips the suffix and its dot: "adder.xml" with suffix "xml" gives length 9 - 3 - 1 = 5,
    // "adder". A name without that suffix is returned whole.
    if (m_format != null && (suffix = m_format.getSuffix()) != null) {
      if (name.endsWith("." + suffix)) {
        name = name.substring(0, name.length() - suffix.length() - 1);
      }
    }
    return name;
  }

  /**
   * Get the absolute path in the original library tree.
   * 
   * @return an absolute path
   */
  public String getAbsolutePath() {
    return m_entry.getAbsolutePath();
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return m_entry.toString();
  }

  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.AbstractEditableContent#isEmpty()
   */
  @Override
  public boolean isEmpty() {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    // Equality depends only on the entry; format, icon and modified state are not compared.
    if (other instanceof EntityEditableContent) {
      return ((EntityEditableContent) other).m_entry.equals(m_entry);  
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    return m_entry.hashCode();
  }


  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.IEditableContent#getIcon()
   */
  @Override
  public ImageStream getIcon() {
    return m_icon;
  }

  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.IEditableContent#getDomain()
   */
  @Override
  public String getDomain() {
    // Empty string rather than null when no format is known.
    return m_format != null ? m_format.getHref() : "";
  }
  
  /**
   * Entity content has no children: createChild always returns null and removeChild false.
   */
  public IEditableContent createChild(FormatInfo data) {
    return null;
  }

  public boolean removeChild(IEditableContent child) {
    return false;
  }

  public int getLayerIndex() {
    return 0;
  }

  /**
   * The parent is the path of the container holding the entry.
   */
  @Override
  public String getParentString() {
    return m_entry.getContainer().getPath();
  }

  public String getDisplayText() {
    return getName();
  }

  
  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.AbstractEditableContent#getOutputStream(
   * velsato.util.project.IEditableContent)
   */
  @Override
  public OutputStream getOutputStream(IEditableContent file) throws IOException {
    // The argument is ignored; output always goes to this entry.
    return getOutputStream();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.IEditableContent#isModified(boolean)
   */
  
  @Override
  public boolean isModified(boolean recursive) {
    // The recursive flag has no effect because this content has no children.
    return m_modified;
  }

  /*
   * (non-Javadoc)
   * 
   * @see velsato.util.project.IEditableContent#setModified(boolean)
   */
  @Override
  public void setModified(boolean modified) {
    // ignore modifications when the content is a readonly one
    if (!isReadonly()) {
      m_modified = modified;
    }
  }
  
  /**
   * Return the library this content belongs to.
   */
  public Library getLibrary() {
    // The library of the entry's container; the readers use its name for the entities they build.
    return m_entry.getContainer().getLibrary();
  }

}
