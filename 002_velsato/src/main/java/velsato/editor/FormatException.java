package velsato.editor;

import java.io.IOException;

/** Exception signalling a file format error.
  */
public class FormatException extends IOException {

    private static final long serialVersionUID = 793854450836070882L;

    /** Constructs a FormatException with no detail message.
      */
    public FormatException() {
        super();
    }
    
    /** Constructs a FormatException with the detail message included 
      * from the given Throwable object.
      * @param cause the Throwable message to be transfered to the 
      * 	 exception.
      */
    public FormatException (Throwable cause) {
        // Only the cause's message is kept, not the cause itself; a null cause throws
        // NullPointerException.
        super (cause.getMessage());
    }
    
    /** Constructs a FormatException with the detail message specified
      * by s.
      * @param s The detail message.
      */
    public FormatException (String s) {
        super(s);
    }
}
