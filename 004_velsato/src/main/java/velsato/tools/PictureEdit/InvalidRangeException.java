package velsato.tools.PictureEdit;

/**
 * Invalid range definition exception.
 *
 */
public final class InvalidRangeException
        extends PictureEditException {
    /**
     * Exception's version UID.
     */
    private static final long serialVersionUID = -2557750022745568988L;

    /**
     * Create InvalidRangeException.
     *
     * @param message exception message
     */
    public InvalidRangeException(String message) {
        // ShortType's constructor catches this when its default range can't be defined.
        super(message);
    }
}
