/*
 * Adds touch input to the 352x288 display. The constructor gives the component its own internal
 * net. getContents lets the superclass build the widgets, then attaches mouse listeners to the
 * display canvas that scale pointer positions by the panel size and send TouchSignal objects
 * through sendSignal.
 */
package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.zoom.ITouchPanel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.widgets.Composite;

/**
 * Touch variant that wires its mouse listeners to the display canvas when getContents builds it,
 * and creates its own internal net.
 */
public class Display_352x288x24_Touch extends Display_352x288x24 implements ITouchPanel {
	private static final String NAME = "Display 352x288x24 Touch";
	private static final int TOUCH_HEIGHT = 288;
	private static final int TOUCH_WIDTH = 352;

	/**
	 * Last signal forwarded by sendSignal; null until the first one.
	 */
	private ISignal m_currentSignal = null;
	/**
	 * Last in-panel position as a fraction, e.g. x 176 of 352 gives 0.5; release signals reuse it.
	 */
	private float m_touchX;
	private float m_touchY;

	public Display_352x288x24_Touch() {
		super();

		m_net = new InternalNet("TOUCH_NET");
	}

	/**
	 * The canvas exists once the superclass has built the contents, on the first call only.
	 */
	@Override
	public Composite getContents(Composite parent) {
		// When m_composite is already set, the call goes straight to the superclass and no
		// listeners are attached, so repeated calls don't register duplicates.
		if (m_composite != null) {
			return super.getContents(parent);
		}
		Composite composite = super.getContents(parent);
		m_display_canvas.setCursor(m_cursor_hand);
		m_display_canvas.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDown(final MouseEvent event) {
				if (event.button == 1) {
					m_touchX = ((float) event.x) / ((float) TOUCH_WIDTH);
					m_touchY = ((float) event.y) / ((float) TOUCH_HEIGHT);

					sendSignal(new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 1));
				}
			}

			@Override
			public void mouseUp(final MouseEvent event) {
				// Reacts to the release of any button and reports the position stored by the last
				// press or drag.
				sendSignal(new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 0));
			}
		});

		m_display_canvas.addMouseMoveListener(new MouseMoveListener() {

			public void mouseMove(final MouseEvent event) {
				// Touching the border or moving past it with the left button held is sent as state
				// 0 at the last inside point.
				if ((event.x <= 0) || (event.x >= TOUCH_WIDTH) || (event.y <= 0) || (event.y >= TOUCH_HEIGHT)) {
					if ((event.stateMask & SWT.BUTTON1) != 0) {
						sendSignal(new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 0));
					}
				} else {
					if ((event.stateMask & SWT.BUTTON1) != 0) {
						m_touchX = ((float) event.x) / ((float) TOUCH_WIDTH);
						m_touchY = ((float) event.y) / ((float) TOUCH_HEIGHT);

						sendSignal(new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 1));
					}
				}
			}
		});
		return composite;
	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	@Override
	public String getName() {
		return NAME;
	}

	public int getTouchPanelHeight() {
		return TOUCH_HEIGHT;
	}

	public int getTouchPanelWidth() {
		return TOUCH_WIDTH;
	}

	public void sendSignal(ISignal signal) {
		// With no net the signal is dropped and not recorded as current.
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

}
