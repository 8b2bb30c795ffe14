/*
 * Checked exception thrown by IpAddress when text or bytes are not a valid four-byte address.
 */
package velsato.tools.MelodyEdit;

public final class InvalidAddressException extends Exception {
  private static final long serialVersionUID = 1L;

  public InvalidAddressException() {
    super();
  }

  public InvalidAddressException(String message) {
    super(message);
  }

}
