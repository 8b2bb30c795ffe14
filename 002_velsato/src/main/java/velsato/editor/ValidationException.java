package velsato.editor;

/**
 * Validation errors are reported via ValidationExceptions
 */
public final class ValidationException extends Exception {
  private static final long serialVersionUID = 1L;

  /**
   * Null after the no-argument constructor. toString then falls back to Throwable's class-name
   * form.
   */
  public String message;

  /**
   * Standard Constructor
   *
   * @param msg
   *          corresponding message
   */
  public ValidationException(String msg) {
    super(msg);
    message = msg;
  }

  public ValidationException() {
    super();
  }

  /**
   * Returns the message if present, else the default string.
   *
   * @return message
   */
  @Override
  public final String toString() {
    return (message != null) ? message : super.toString();
  }
}
