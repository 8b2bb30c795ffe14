package velsato.editor;

import velsato.util.exception.AbstractDetailedException;

/** Detailed exception, optionally wrapping another exception
 */

public final class DetailedFailure extends AbstractDetailedException {

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    /** construct a default DetailedFailure */
    public DetailedFailure() {
        // This is the no-argument form; no message or cause is set here.
        super();
    }

    /**
     *  construct a DetailedFailure with embedded exception
     *  @param e embedded exception
     */
    public DetailedFailure(Throwable e) {
        // The given throwable is passed on to the superclass as the cause.
        super(e);
    }
}
