/*
 * Detailed exception that carries only a message; the reason passed to the two-argument
 * constructor is not kept.
 */
package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

public final class IdeException9 extends AbstractDetailedException {
    private static final long serialVersionUID = 8458021729483476280L;

    public IdeException9() {
    }

    public IdeException9(String message, int reason) {
        super(message);
    }
}
