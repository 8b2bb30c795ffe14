/*
 * Gives IEditableContent a base behaviour in which most queries return null, false or nothing, so
 * subclasses override only what they support. The state it holds is the format, the parent, the
 * problem registry and the modified and read-only flags. getIcon falls back to the parent's icon,
 * and the read-only flag decides whether setModified takes effect.
 */
package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ImageStream;
import velsato.util.project.IEditableContent;

/** Default implementation of IEditableContent.
 *
 */
public abstract class AbstractEditableContent implements IEditableContent
{

  public ContentFormat format;

    public IEditableContent parent;

  public boolean modified;

  /** Default implementation */
  public String getDomain() { return null; }

  public String getParentString() { return null; }

  public IEditableContent getParent() { return parent; }

  public OutputStream getOutputStream(IEditableContent parent)
      throws IOException {
    return null;
  }

 /** Default implementation */
  public boolean hasChildren() { return false; }

  public ImageStream getIcon(){
    // Returns null when there is no parent; otherwise the result is whatever the parent's getIcon
    // gives.
    if( parent != null ) return parent.getIcon();
    return null;
  }

  public InputStream getInputStream ()throws IOException { return null;}

  public OutputStream getOutputStream ()throws IOException { return null;}

  public boolean hasExternallyChanged(){ return false; }
  public void resetExternallyChanged(){}
  public String getName(){ return null; }
  public boolean isEmpty(){ return false; }

  /**
   * The tree argument is ignored; only this object's own flag is reported.
   */
  public boolean isModified( boolean tree ){ return modified; }

  public void setModified( boolean modified ){
    // While read-only, calls are silently dropped, so the flag keeps whatever value it had.
    if( !isReadonly() ) this.modified = modified;
  }

  public ProblemRegistry problemRegistry;
  /**
   * Returns the problem registry field, which stays null until a caller assigns it.
   */
  public ProblemRegistry getParentLayer(){ return problemRegistry; }

  public ContentFormat getFormat(){ return format; }

  /**
   * If true, the modified flag can't be changed.
   */
  public boolean isReadonly(){ return readonly; }

  public void setReadonly( boolean enabled ){
    this.readonly = enabled;
  }
  private boolean readonly;

}
