package velsato.tools.MelodyEdit;

/**
 * Exception thrown when an object has an illegal value.
 */
public class ValueException extends Exception
{
	/**
	 * Fixed serialization id. The constructors only pass a message or cause to Exception.
	 */
	private static final long serialVersionUID = 1L;

/** Default constructor */
  public ValueException ()
  {
  }

/**
  * Constructor with message string.
  * @param message the error message.
  */
  public ValueException (String message)
  {
    super (message);
  }

/**
 * Constructor with cause.
 * @param cause the cause of this exception.
 */
public ValueException (Throwable cause)
{
	super(cause);
}
}
