package velsato.tools.MelodyEdit;

/**
 * A value does not conform to the format expected.
 */
public final class ValueFormatException extends ValueException
{
    /** Default serial version UID. */
    private static final long serialVersionUID = 1L;

    public ValueFormatException ()
    {
        super();
    }

    /**
     * Used for text that cannot be parsed, as in ShortValueType.fromString.
     */
    public ValueFormatException (String message)
    {
        super(message);
    }

}
