package velsato.ide;

/**
 * A checked exception with an optional description.
 */
public class DriverException extends Exception
{

  /**
   * Changing this value stops instances serialized with the old value from deserializing.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Create an exception without a detailed description.
   */
  public DriverException()
  {
    super();
  }

  /**
   * Create an exception with a detailed description.
   * 
   * @param message
   *          a detailed description
   */
  public DriverException(String message)
  {
    super(message);
  }

}
