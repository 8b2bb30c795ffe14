package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

/**
 * The root "cause" throwable for all detailed ide exceptions.
 */
public class DetailedIdeException
    extends AbstractDetailedException
{
    /** Generated serial version UID. */
    private static final long serialVersionUID = 1L;
    

    /**
     * Creates an new instance of the velsato.ide.DetailedIdeException class.
     */
    public DetailedIdeException()
    {
    }


    /**
     * Creates an new instance of the velsato.ide.DetailedIdeException class.
     * @param msg A detailed message for this exception
     */
    public DetailedIdeException(String msg)
    {
        // The class is not final, so other detailed ide exceptions can extend it.
        super(msg);
    }
}
