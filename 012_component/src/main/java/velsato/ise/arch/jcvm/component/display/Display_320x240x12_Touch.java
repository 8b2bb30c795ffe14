/*
 * Emulates a 320x240 touch panel on top of the base display. getContents builds the SWT widgets
 * once: it draws the device picture on a composite and the off-screen display image on a canvas
 * inside it. Left-button presses, drags and releases on that canvas become TouchSignal objects.
 * Each pointer position is scaled by the panel size into fractions kept in m_touchX and m_touchY,
 * which later release signals reuse. Every signal goes through sendSignal, which records it as the
 * current signal and forwards it to m_net; it does nothing when no net is set.
 */
package velsato.ise.arch.jcvm.component.display;

import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.zoom.ITouchPanel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class Display_320x240x12_Touch extends Display_320x240x12 implements ITouchPanel {
	private static final int TOUCH_HEIGHT = 240;
	private static final int TOUCH_WIDTH = 320;
	private static Log log = LogFactory.getLog("velsato.ise.arch.jcvm.component.display");
	/**
	 * Last signal handed to the net by sendSignal; null until the first one is forwarded.
	 */
	private ISignal m_currentSignal = null;
	/**
	 * Last pointer position as a fraction of the panel size, e.g. x 160 of 320 gives 0.5; kept
	 * between events so release signals report the last point inside the panel.
	 */
	private float m_touchX;
	private float m_touchY;

	public Display_320x240x12_Touch() {
		super("Display 320x240x12 Touch");
	}

	@Override
	public Composite getContents(Composite parent) {
		// Widgets and listeners are created only while m_composite is null; later calls return the
		// same composite without adding listeners again.
		if (m_composite == null) {
			m_composite = new Composite(parent, SWT.NO_BACKGROUND);
			m_composite.setSize(m_width, m_height);
			m_composite.setLocation(m_location);

			// The image is created and cleared before the canvas and its paint listener exist, so
			// the first paint has an image to draw.
			m_display_image = new Image(Display.getDefault(), m_display_width, m_display_height);
			drawClearScreen();

			m_display_canvas = new Canvas(m_composite, SWT.NO_BACKGROUND);
			m_display_canvas.setBounds(m_display_x, m_display_y, m_display_width, m_display_height);
			m_display_canvas.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(final PaintEvent event) {
					final Display d = Display.getCurrent();
					d.syncExec(new Runnable() {

						@Override
						public void run() {
							try {
								event.gc.drawImage(m_display_image, 0, 0);
							} catch (final Exception e) {
							}
						}
					});
				}
			});

			m_composite.addPaintListener(new PaintListener() {

				@Override
				public void paintControl(final PaintEvent event) {
					if (m_deviceImage != null) {
						event.gc.drawImage(m_deviceImage, 0, 0);
					}
				}
			});

			m_display_canvas.setCursor(m_cursor_hand);
			m_display_canvas.addMouseListener(new MouseAdapter() {

				@Override
				public void mouseDown(final MouseEvent event) {
					if (event.button == 1) {
						m_touchX = ((float) event.x) / ((float) TOUCH_WIDTH);
						m_touchY = ((float) event.y) / ((float) TOUCH_HEIGHT);
						log.trace("mouseDown (display)" + event.x + ", " + event.y + " => " + m_touchX + ", " + m_touchY);

						TouchSignal touchSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 1);
						sendSignal(touchSignal);
					}
				}

				@Override
				public void mouseUp(final MouseEvent event) {
					// Sent on release of any button, while mouseDown reacts to button 1 only; it
					// reports the position stored by the last press or drag.
					TouchSignal touchSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 0);
					sendSignal(touchSignal);
				}
			});

			m_display_canvas.addMouseMoveListener(new MouseMoveListener() {

				@Override
				public void mouseMove(final MouseEvent event) {
					// A drag that reaches the border or goes beyond it (x 0 or 320, y 0 or 240)
					// with the left button held is reported as state 0 at the last inside point,
					// and the stored position is not updated.
					if ((event.x <= 0) || (event.x >= TOUCH_WIDTH) || (event.y <= 0) || (event.y >= TOUCH_HEIGHT)) {
						if ((event.stateMask & SWT.BUTTON1) != 0) {
							TouchSignal touchSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 0);
							sendSignal(touchSignal);
						}
					} else {
						if ((event.stateMask & SWT.BUTTON1) != 0) {
							m_touchX = ((float) event.x) / ((float) TOUCH_WIDTH);
							m_touchY = ((float) event.y) / ((float) TOUCH_HEIGHT);

							TouchSignal touchSignal = new TouchSignal(StopWatch.getElapsedTime(), m_touchX, m_touchY, 1);
							sendSignal(touchSignal);
						}
					}
				}
			});
		}
		return m_composite;
	}

	public ISignal getCurrentSignal() {
		return m_currentSignal;
	}

	public int getTouchPanelHeight() {
		return TOUCH_HEIGHT;
	}

	public int getTouchPanelWidth() {
		return TOUCH_WIDTH;
	}

	public void sendSignal(ISignal signal) {
		// Without a net the signal is dropped and the current signal stays unchanged.
		if (m_net != null) {
			m_currentSignal = signal;
			m_net.sendSignal(signal, this);
		}
	}

	@Override
	public String toString() {
			return "Display_320x240x12 - Touch (" + m_id + ")";
	}
}
