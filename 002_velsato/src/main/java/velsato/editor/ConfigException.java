package velsato.editor;

/**
 * Checked exception raised when a server, a socket or a remote connection cannot be set up or
 * closed.
 */
public final class ConfigException extends Exception {

  private static final long serialVersionUID = 1L;

  public ConfigException(String message) {
    super(message);
  }

  public ConfigException(Throwable cause) {
    super(cause);
  }
}
