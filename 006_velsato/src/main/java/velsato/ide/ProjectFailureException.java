package velsato.ide;

/**
 * Concrete AbstractProjectException; every constructor passes its arguments straight to the superclass.
 */
public final class ProjectFailureException extends AbstractProjectException {

	/**
	 * Fixed serial version; changing it breaks deserializing instances written earlier.
	 */
	private static final long serialVersionUID = 1L;

	/**
   * Creates new instance using default constructor.
   */
  public ProjectFailureException() {}

  /**
   * Creates a new instance using the specified argument to print an error
   * message.
   * 
   * @param pErrorId error message.
   */
  public ProjectFailureException(String pErrorId) {
    super(pErrorId);
  }

  /**
   * Creates a new instance using the specified message and cause.
   * 
   * @param pErrorId - error message identifier, may be <code>null</code>
   * @param pCause - exception causing this exception
   */
  public ProjectFailureException(String pErrorId, Throwable pCause) {
    super(pErrorId, pCause);
  }

  /**
   * Creates a new instance using the specified arguments.
   * 
   * @param pCause - exception causing this exception
   */
  public ProjectFailureException(Throwable pCause) {
    super(pCause);
  }
}
