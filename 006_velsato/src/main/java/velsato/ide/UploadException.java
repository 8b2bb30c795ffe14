/*
 * Exception built on AbstractDetailedException; the two-argument constructor passes only the
 * message to the superclass.
 */
package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

public final class UploadException extends AbstractDetailedException {
    private static final long serialVersionUID = 8458021729483476280L;

    public UploadException() {
    }

    public UploadException(String message, int reason) {
        super(message);
    }
}
