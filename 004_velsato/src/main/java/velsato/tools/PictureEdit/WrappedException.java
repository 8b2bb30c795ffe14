/*
 * A runtime exception that keeps its cause in its own public field and adds the cause's text to
 * the message.
 */
package velsato.tools.PictureEdit;

/**
 * RuntimeException that keeps its cause.
 */

public final class WrappedException extends RuntimeException {

    public Throwable cause = null ;

    public WrappedException() {
        super() ;
    }

    public WrappedException(String msg, Throwable cause) {
        super(msg + " (Caused by " + cause + ")") ;
        this.cause = cause ;
    }

    public WrappedException(Throwable cause) {
        // A null cause gives the message "null (Caused by null)".
        this(cause == null ? null : cause.toString(), cause) ;
    }

    public Throwable getCause() {
        return cause ;
    }
}
