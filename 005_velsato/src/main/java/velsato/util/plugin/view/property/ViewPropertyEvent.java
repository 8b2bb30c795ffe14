package velsato.util.plugin.view.property;

import java.util.EventObject;

/**
 * Event fired by a view property when its state or value changes.
 */
public class ViewPropertyEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Each event carries exactly one type. setEnabled fires ENABLED or DISABLED, and the value
	 * setters fire VALUE_CHANGED.
	 */
	public final static int TYPE_ENABLED = 1;
	public final static int TYPE_DISABLED = 2;
	public final static int TYPE_VALUE_CHANGED = 4;

	private int m_type;

	/**
	 * Create the event object.
	 * @param property the property which fired the event.
	 * @param type the event type.
	 */
	public ViewPropertyEvent(IViewProperty property, int type) {
		// The source is the property. EventObject rejects a null source with an
		// IllegalArgumentException.
		super(property);
		m_type = type;
	}

	/**
	 * Returns the type of the event.
	 * @return one of TYPE_ENABLED, TYPE_DISABLED or TYPE_VALUE_CHANGED.
	 */
	public int getType() {
		return m_type;
	}

}
