package velsato.tools.MelodyEdit;

import velsato.util.exception.AbstractDetailedException;

/**
 * Represents a DetailedException for the editor.
 * 
 */
public final class DetailedEditorException extends AbstractDetailedException
{

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = 1L;

  /**
   * Creates a new instance of DetailedEditorException.
   */
  public DetailedEditorException()
  {
  }

  /**
   * Creates a new instance of DetailedEditorException.
   * @param cause the reason
   */
  public DetailedEditorException(Throwable cause)
  {
    // Keeps the cause, which lets JavaSourceFile.update wrap export failures.
    super(cause);
  }
}
