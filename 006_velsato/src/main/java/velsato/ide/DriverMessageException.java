/*
 * Final DriverException type whose constructors, with or without a message, only call the
 * superclass.
 */
package velsato.ide;

public final class DriverMessageException extends DriverException {
  private static final long serialVersionUID = 1L;

	public DriverMessageException() {
        super();
    }

    /**
     * @param message String
     */
    public DriverMessageException(final String message) {
        super(message);
    }
}
