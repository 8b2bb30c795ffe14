/*
 * Detailed exception of this package, with an optional message.
 */
package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

public final class IdeException7 extends AbstractDetailedException {

    private static final long serialVersionUID = 1L;

    public IdeException7() {
        super();
    }

    public IdeException7(String message) {
        super(message);
    }
}
