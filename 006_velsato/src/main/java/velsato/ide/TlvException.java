package velsato.ide;

/**
 * Checked exception for TLV errors, optionally carrying a message.
 */
public final class TlvException extends Exception
{
    private static final long serialVersionUID = 1L;

	/**
     * Default constructor
     */
    public TlvException()
    {
    }

    /**
     * Construct with an error message
     * @param arg the error message
     */
    public TlvException(String arg)
    {
    	super(arg);
    }
}
