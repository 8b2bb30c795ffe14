package velsato.util.project;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.editor.FormatInfo;
import velsato.util.display.ImageStream;

/**
 * Base implementation of IEditableContent. It answers null or false for content, streams, name,
 * domain and children, and subclasses override what they support. Parent, format, modified flag
 * and parent layer are public fields; only the read-only flag is private.
 */
public abstract class AbstractEditableContent implements IEditableContent
{
  public IEditableContent m_parent;
  
  public boolean m_modified;
  
  public FormatInfo m_format;
  
  public AbstractProjectLayer m_parentLayer;
  
  private boolean m_readonly;
  
  /*
   * (non-Javadoc)
   * @see
   * velsato.util.project.IEditableContent#getParentLayer()
   */
  public AbstractProjectLayer getParentLayer()
  {
    return m_parentLayer;
  }
  
  public String getDomain()
  {
    return null;
  }
  
  public String getParentString()
  {
    return null;
  }
  
  public IEditableContent getParent()
  {
    return m_parent;
  }
  
  public void setParent(IEditableContent newParent)
  {
    m_parent = newParent;
  }
  
  public IEditableContentChild[] getChildren()
  {
    return null;
  }
  
  public OutputStream getOutputStream(IEditableContent content)
      throws IOException
  {
    return null;
  }
  
  public boolean hasChildren()
  {
    return false;
  }
  
  public ImageStream getIcon()
  {
    // Content without its own icon shows its parent's icon. With no parent there is no icon.
    if (m_parent != null)
    {
      return m_parent.getIcon();
    }
    return null;
  }
  
  public InputStream getInputStream() throws IOException
  {
    return null;
  }
  
  public OutputStream getOutputStream() throws IOException
  {
    return null;
  }
  
  public boolean hasExternallyChanged()
  {
    return false;
  }
  
  public void resetExternallyChanged()
  {
  }
  
  public String getName()
  {
    return null;
  }
  
  public boolean isEmpty()
  {
    return false;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * velsato.util.project.IEditableContent#isModified(boolean)
   */
  public boolean isModified(boolean performCheck)
  {
    // Returns the stored flag; performCheck is not consulted here.
    return m_modified;
  }
  
  /*
   * (non-Javadoc)
   * @see
   * velsato.util.project.IEditableContent#setModified(boolean)
   */
  public void setModified(boolean m)
  {
    // While the content is read-only, the modified flag cannot change in either direction. It
    // keeps whatever value it had when read-only was set.
    if (!isReadonly())
    {
      m_modified = m;
    }
  }
  
  /**
   * Returns the {@link IEditableContent} 's associated source format information.
   * 
   * @return the {@link IEditableContent} 's associated source format information.
   */
  public FormatInfo getFormat()
  {
    return m_format;
  }
  
  /**
   * Returns if this {@link IEditableContent} is read only.
   * 
   * @return if this {@link IEditableContent} is read only.
   */
  public boolean isReadonly()
  {
    return m_readonly;
  }
  
  /**
   * Sets this {@link IEditableContent} to be read only.
   * 
   * @param readonly if this {@link IEditableContent} is read only.
   */
  public void setReadonly(boolean readonly)
  {
    this.m_readonly = readonly;
  }
  
}
