package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

/**
 * Subclass of <code>AbstractDetailedException</code>
 * to be used as <code>DetailedException</code> for
 * build and download exceptions in the velsato IDE.
 * 
 */
public final class IdeDetailedException extends AbstractDetailedException
{
    /**
     * Serial version identifier.
     */
    private static final long serialVersionUID = 3682251358556215121L;


    /**
     * See <code>AbstractDetailedException</code>.
     */
    public IdeDetailedException()
    {
        // The class is final, so other detail exception types must extend
        // AbstractDetailedException directly.
        super();
    }

    /**
     * See <code>AbstractDetailedException</code>.
     */
    public IdeDetailedException(final String message)
    {
        super(message);
    }
    
    /**
     * See <code>AbstractDetailedException</code>.
     */
    public IdeDetailedException(String message, String detailedMessage)
    {
        // Both strings go to the superclass unchanged; neither is checked for null here.
        super(message, detailedMessage);
    }
    
    /**
     * See <code>AbstractDetailedException</code>.
     */
    public IdeDetailedException(String message, Throwable throwable)
    {
        super(message, throwable);
    }

    /**
     * See <code>AbstractDetailedException</code>.
     */
    public IdeDetailedException(final Throwable throwable)
    {
        // With only a cause given, the message is whatever the superclass derives from it.
        super(throwable);
    }
}
