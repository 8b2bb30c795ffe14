package velsato.tools.PictureEdit;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * A simple exception that supports chaining.
 */
public final class ChainedException extends Exception {
	
	/**
	 * Held only here, not passed to Exception, so getCause() does not return it.
	 */
	public Throwable cause;
	
	public ChainedException(String message){
		super(message);
	}
	
	public ChainedException(String message, Throwable cause){
		super(message);
		this.cause = cause;
	}

    /**
     * Prints a stack trace of this chained exception.
     */
	@Override
	public final void printStackTrace() {
		printStackTrace(System.err);
	}

    /**
     * Prints a stack trace of this chained exception to
     * the specified print stream.
     */
	@Override
	public final void printStackTrace(PrintStream s) { 
		if (cause == null) { 
			super.printStackTrace(s);
		} else {
			// With a cause, only this message is printed, then the cause's trace. This exception's
			// own frames are left out.
			s.println(getMessage());
			cause.printStackTrace(s);
			s.println(); 
		} 
	} 

    /**
     * Prints a stack trace of this chained exception to
     * the specified print writer.
     */
	@Override
	public final void printStackTrace(PrintWriter s) { 
		if (cause == null) { 
			super.printStackTrace(s);
		} else {
			s.println(getMessage());
			cause.printStackTrace(s);
			s.println(); 
		} 
	} 
	
}
