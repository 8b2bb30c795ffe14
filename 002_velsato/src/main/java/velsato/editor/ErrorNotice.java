package velsato.editor;

/**
 * Class that represents error notices
 */
public final class ErrorNotice extends BaseType {

  /**
   * @see velsato.editor.BaseType#getTypeName()
   */
  public final String getTypeName() {
    // Fixed kind code for every error notice. The message itself is passed to BaseType.
    return "err";
  }

  /**
   * Creates an error notice
   * 
   * @param message
   *          the message
   */
  public ErrorNotice(String message) {
    super(message);
  }

  /**
   * Creates an empty error notice
   */
  public ErrorNotice() {
    super();
  }
}
