package velsato.ide;

/**
 * Thrown when the compressed output overflows its buffer (LzmaEncoder.compress).
 */
public final class CompressionOverflowException
    extends Exception
{
    /** Generated serial version UID. */
    private static final long serialVersionUID = 1L;
    

    /**
     * Creates an new instance of velsato.ide.CompressionOverflowException.
     * @param message A detailed message for this exception
     */
    public CompressionOverflowException(String message)
    {
        // Only a message can be given; no cause is attached.
        super(message);
    }


}
