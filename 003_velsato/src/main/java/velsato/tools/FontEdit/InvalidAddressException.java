package velsato.tools.FontEdit;

/**
 * Exception thrown when an address is parsed incorrectly. 
 */
public final class InvalidAddressException
    extends Exception
{
    /**
     * Fixed serialization version, since Exception is Serializable.
     */
    private static final long serialVersionUID = 1L;

    public InvalidAddressException()
    {
        super();
    }

    public InvalidAddressException(String message)
    {
        super(message);
    }
}
