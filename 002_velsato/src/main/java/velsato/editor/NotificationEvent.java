/*
 * Event that records only its source; the constructor's hint and type are not kept.
 */
package velsato.editor;

import java.util.EventObject;

public final class NotificationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public NotificationEvent(Object source, Object hint, int type) {
		super(source);
	}
}
