/*
 * Checked exception for application errors, carrying an optional message and nothing else.
 */
package velsato.ise.framework.application;

/**
 * Signals application errors.
 */
public class ApplicationException extends Exception {

    private static final long serialVersionUID = 1168414213715283643L;
	
	public ApplicationException() {
	    super();
	}
	
	public ApplicationException(String msg) {
		super(msg);
	}

}
