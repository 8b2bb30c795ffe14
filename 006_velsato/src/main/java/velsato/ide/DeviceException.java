package velsato.ide;

import java.io.IOException;

/**
 * Exception to be thrown for a device operation not been successfully
 * performed. Possible reasons include timeouts and/or I/O.
 */
public class DeviceException extends IOException {
    /**
	 * Serialization version.
	 */
	private static final long serialVersionUID = 793854450836070882L;

    public DeviceException() {
    }

    /**
     * Keeps only the message of ex and attaches no cause; a null ex throws NullPointerException.
     */
    public DeviceException(Throwable ex) {
        super(ex.getMessage());
    }

    public DeviceException(String message) {
        super(message);
    }
}
