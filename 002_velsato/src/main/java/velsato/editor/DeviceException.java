/*
 * Exception for device failures, with empty, message and cause constructors that each hand their
 * argument straight to the detailed exception base.
 */
package velsato.editor;

import velsato.util.exception.AbstractDetailedException;

public class DeviceException extends AbstractDetailedException {
    public DeviceException() {
    }

    public DeviceException(String msg) {
        super(msg);
    }

    public DeviceException(Throwable throwable)
    {
        super(throwable);
    }

    private static final long serialVersionUID = -8300966478080708231L;

}
