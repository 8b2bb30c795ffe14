/*
 * Checked exception for communication errors; every instance carries a message.
 */
package velsato.ise.framework.comm;

public class CommException extends Exception {

    private static final long serialVersionUID = -7883927735577862984L;

    public CommException(String msg) {
	  super(msg);
	}
	
}
