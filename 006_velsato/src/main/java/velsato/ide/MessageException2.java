package velsato.ide;

/**
 *  Exception carrying a user defined message.
 */
public final class MessageException2 extends Exception {
    
    /** The serial version UID. */
    private static final long serialVersionUID = 4078076660643798998L;

    public String message;
    
    /**
     * Create a new <code>MessageException2</code> object.
     * 
     * @param msg		a message String.
     */    
    public MessageException2(String msg) {
        super(msg);
        message = msg;
    }
    
}
