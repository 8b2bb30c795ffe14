package velsato.tools.MelodyEdit;

import velsato.util.exception.AbstractDetailedException;

/**
 * A general editor exception.
 */
public final class EditorException extends AbstractDetailedException {

  /** The serial id of this class. */
  private static final long serialVersionUID = 1L;

  /**
   * Constructor used outside the class.
   */
  public EditorException() { 
    super();
  }

  /**
   * Constructor used outside the class.
   * 
   * @param msg Message string for this exception
   */
  public EditorException(String msg) { 
    // The message goes unchanged to AbstractDetailedException.
    super(msg);
  }

}
