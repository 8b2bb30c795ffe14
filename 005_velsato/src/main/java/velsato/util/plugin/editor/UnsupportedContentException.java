package velsato.util.plugin.editor;

import velsato.util.exception.AbstractDetailedException;

/**
 * 
 * Is thrown by an {@link IEditor}  implementation, if the editor is not able to
 * support the content specified via it's setContent() - method.
 * 
 */
public class UnsupportedContentException extends AbstractDetailedException
{

  /**
   * A fixed serial ID keeps serialized instances readable across builds of this class.
   */
  private static final long serialVersionUID = -5252102568120446040L;
  
  /**
   * Each constructor forwards unchanged to AbstractDetailedException.
   */
  public UnsupportedContentException()
  {
    super();
  }
  
  public UnsupportedContentException(String message)
  {
    super(message);
  }
  
  public UnsupportedContentException(String message,String detail)
  {
    super(message, detail);
  }
  
  public UnsupportedContentException(String message, Throwable t)
  {
    super(message, t);
  }
  
  public UnsupportedContentException(Throwable t)
  {
    super(t);
  }  
  
}
