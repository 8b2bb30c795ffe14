package velsato.ide;

/**
 * Failure while reading or exporting a JCAR entry (Jcar5Entry, JcarExporter).
 * 
 * Provides the constructors of <code>Exception</code>.
 */
public final class JcarException extends Exception
{
    /**
     * Serial number for serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * See <code>Exception</code>.
     */
    public JcarException()
    {
        // This extends Exception, not RuntimeException, so it is checked and must be declared or
        // caught.
        super();
    }

    /**
     * See <code>Exception</code>.
     */
    public JcarException(final String message)
    {
        super(message);
    }

    /**
     * See <code>Exception</code>.
     */
    public JcarException(final Throwable throwable)
    {
        super(throwable);
    }
}
