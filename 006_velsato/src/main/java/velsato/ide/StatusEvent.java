/*
 * Event carrying an integer status and, when given, the Throwable behind it; the two-argument
 * constructor leaves cause null.
 */
package velsato.ide;

import java.util.EventObject;

public final class StatusEvent extends EventObject {
	
	private static final long serialVersionUID = -271620523128637147L;

	public int status;
	
	public Throwable cause;

	public StatusEvent(Object source, int status) {
		super(source);
		this.status = status;
	}
	
	public StatusEvent(Object source, int status, Throwable cause) {
		super(source);
		this.status = status;
		this.cause = cause;
	}

}
