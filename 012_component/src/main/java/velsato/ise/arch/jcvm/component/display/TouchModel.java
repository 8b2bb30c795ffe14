/*
 * Receives TouchSignals from a net and scales their fractional X and Y back to pixel positions on
 * a panel of its own size. That size is 155x100 unless the constructor or setProperty sets
 * another. A pressed flag comes from the signal's Z, and any other signal type is ignored.
 */
package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.entity.model.AbstractModelEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.TouchSignal;

public class TouchModel extends AbstractModelEntity implements ISignalReceiver {
	private boolean m_pressed;
	private int m_width;
	private int m_height;
	private int m_x;
	private int m_y;

	public TouchModel() {
		this(155, 100);
	}

	public TouchModel(int width, int height) {
		super("Touch Model");
		m_width = width;
		m_height = height;
	}

	public void dispose() {
	}

	public void init() {
	}

	public int getX() {
		return m_x;
	}

	public int getY() {
		return m_y;
	}

	public boolean isPressed() {
		return m_pressed;
	}

	public void receiveError(final NetStateMessage error) {
	}

	public void receiveSignal(final ISignal signal) {
		if (signal instanceof TouchSignal) {
			final TouchSignal touchSignal = (TouchSignal) signal;
			// touch coordinates arrive normalized to the panel size
			m_x = (int) (m_width * touchSignal.getX());
			m_y = (int) (m_height * touchSignal.getY());
			// Z=1 from a press or drag sets the flag, and Z=0 from a release clears it.
			m_pressed = touchSignal.getZ() > 0;
		}
	}

	public void setProperty(final String key, final String value) {
		if (key.equals("width")) {
			// A value that is not a number throws NumberFormatException, and other keys are
			// ignored. A new size applies only from the next signal.
			m_width = Integer.valueOf(value);
		} else if (key.equals("height")) {
			m_height = Integer.valueOf(value);
		}
	}
}
