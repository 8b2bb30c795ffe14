package velsato.ide;

/**
 * A checked exception with an optional message and cause.
 */
public final class ConfigurationException extends Exception {

  /**
   * Creates a new ConfigurationException.
   */
  public ConfigurationException() {
    super();
  }

  /**
   * Creates a new ConfigurationException with the given message.
   * @param message the exception message. May be null.
   */
  public ConfigurationException( final String message ) {
    super( message );
  }

  /**
   * Creates a new ConfigurationException with the given message and cause.
   * @param message the exception message. May be null.
   * @param cause the causing exception. May be null.
   */
  public ConfigurationException( final String message, final Throwable cause ) {
    // The cause is kept and reported by getCause().
    super( message, cause );
  }

}
