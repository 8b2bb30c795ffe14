package velsato.ide;

/**
 * Checked exception base; all four constructors delegate directly to Exception, and message and
 * cause may be null.
 */
public abstract class AbstractProjectException extends Exception {

  /**
   * Creates new instance using default constructor.
   */
  public AbstractProjectException() {}

  /**
   * Creates a new instance using the specified argument to print an error
   * message.
   * 
   * @param pErrorId error message.
   */
  public AbstractProjectException(String pErrorId) {
    super(pErrorId);
  }

  /**
   * Creates a new instance using the specified message and cause.
   * 
   * @param pErrorId - error message identifier, may be <code>null</code>
   * @param pCause - exception causing this exception
   */
  public AbstractProjectException(String pErrorId, Throwable pCause) {
    super(pErrorId, pCause);
  }

  /**
   * Creates a new instance using the specified arguments.
   * 
   * @param pCause - exception causing this exception
   */
  public AbstractProjectException(Throwable pCause) {
    super(pCause);
  }
}
