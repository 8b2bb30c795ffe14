/*
 * An exception with an optional message; it adds nothing to AbstractDetailedException beyond two
 * constructors.
 */
package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

public final class LayoutException extends AbstractDetailedException {

    private static final long serialVersionUID = 1L;

    public LayoutException() {
        super();
    }

    public LayoutException(String message) {
        super(message);
    }
}
