/*
 * Shows an image of a five-button pad and turns clicks on the buttons, or the Enter and arrow
 * keys, into voltage signals. A press finds a button index, copies that button's area from the
 * pressed image into m_current_image, queues a repaint and sends VOLTAGES[index]. A release copies
 * the area back from the released image and sends 5. The key and mouse listeners share
 * m_buttonIndex, which holds the one button shown pressed, or -1. getContents builds the widget
 * and listeners once and returns the same composite after that.
 */
package velsato.ise.arch.jcvm.component.keyboard;

import velsato.ise.framework.signal.continuous.VoltageSignal;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SmartDisplay_EVB_Buttons extends AbstractKeyboard {

	// ---------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------
	private final static String IMAGE_FILE = "smartdisplay_evb_buttons.png"; //$NON-NLS-1$

	private final static String IMAGE_PRESSED_FILE = "smartdisplay_evb_buttons_pressed.png"; //$NON-NLS-1$

	private final static int WIDTH = 77;

	private final static int HEIGHT = 85;

	/**
	 * Hit areas in image pixels, each 15x15, indexed by button number: 0 at (31,33), 1 above it at
	 * (31,4), 2 below at (31,61), 3 to the left at (3,33) and 4 to the right at (59,31).
	 */
	private final static Rectangle[] BUTTONS = new Rectangle[] { new Rectangle(31, 33, 15, 15), new Rectangle(31, 4, 15, 15),
	        new Rectangle(31, 61, 15, 15), new Rectangle(3, 33, 15, 15), new Rectangle(59, 31, 15, 15) };

	/**
	 * Indexed by button number, so the centre button 0 sends 0 and the right button 4 sends 2.
	 */
	private final static float[] VOLTAGES = { 0f, 0.5f, 1f, 1.5f, 2f, 2.5f, 5f };

	// ---------------------------------------------------------------------
	// Fields
	// ---------------------------------------------------------------------
	private int m_buttonIndex = -1;

	/**
	 * The paint listener draws this image, and presses and releases repaint button areas inside
	 * it, so it carries the current pressed state.
	 */
	private Image m_current_image;

	private Image m_image_pressed;

	private Image m_image_released;

	// ---------------------------------------------------------------------
	// Initialization
	// ---------------------------------------------------------------------

	public SmartDisplay_EVB_Buttons() {
		super("SmartDisplay_EVB Buttons");
	} // SmartDisplay_EVB_Buttons()

	// ---------------------------------------------------------------------
	// Methods
	// ---------------------------------------------------------------------
	private void drawPressed() {
		// Does nothing when no button is pressed. The GC drawing changes m_current_image at once,
		// but the widget repaint is queued on the display thread and skipped if the composite is
		// disposed by then.
		if (m_buttonIndex != -1) {
			Rectangle key_rectangle = BUTTONS[m_buttonIndex];
			int x = key_rectangle.x;
			int y = key_rectangle.y;
			int width = key_rectangle.width;
			int height = key_rectangle.height;
			GC gc = new GC(m_current_image);
			gc.drawImage(m_image_pressed, x, y, width, height, x, y, width, height);
			gc.dispose();

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if ((m_composite != null) && !m_composite.isDisposed())
						m_composite.redraw();
				} // run()
			});
		}
	} // drawPressed()

	private void drawReleased() {
		// Reads m_buttonIndex to know which area to restore, so callers clear the index only after
		// this returns.
		if (m_buttonIndex != -1) {
			Rectangle key_rectangle = BUTTONS[m_buttonIndex];
			int x = key_rectangle.x;
			int y = key_rectangle.y;
			int width = key_rectangle.width;
			int height = key_rectangle.height;
			GC gc = new GC(m_current_image);
			gc.drawImage(m_image_released, x, y, width, height, x, y, width, height);
			gc.dispose();

			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if ((m_composite != null) && !m_composite.isDisposed())
						m_composite.redraw();
				} // run()
			});
		}
	} // drawReleased()

	private int getButtonIndex(int x, int y) {
		int buttonIndex = -1;
		for (int i = 0; i < BUTTONS.length; i++) {
			// Rectangle.contains includes the left and top edges but not the right and bottom, so
			// button 1 covers x 31 to 45 and y 4 to 18; a click at (35,10) returns 1.
			if (BUTTONS[i].contains(x, y)) {
				buttonIndex = i;
				break;
			}
		}
		return buttonIndex;
	} // getButtonIndex(int, int)

	private int getButtonIndex(int code) {
		int buttonIndex = -1;
		// Enter maps to the centre button 0 and each arrow to the button lying in that direction;
		// any other key gives -1.
		switch (code) {
		case SWT.CR:
			buttonIndex = 0;
			break;
		case SWT.ARROW_UP:
			buttonIndex = 1;
			break;
		case SWT.ARROW_DOWN:
			buttonIndex = 2;
			break;
		case SWT.ARROW_LEFT:
			buttonIndex = 3;
			break;
		case SWT.ARROW_RIGHT:
			buttonIndex = 4;
			break;
		default:
			buttonIndex = -1;
		}
		return buttonIndex;
	} // getButtonIndex(int)

	@Override
	public Composite getContents(Composite parent) {
		// --- Create Canvas
		if (m_composite == null) {
			// Runs only while m_composite is null; m_location and imageLoader are inherited from
			// the superclass.
			m_composite = new Composite(parent, SWT.NO_BACKGROUND);
			m_composite.setSize(WIDTH, HEIGHT);
			m_composite.setLocation(m_location);

			// --- Set the UP image
			m_current_image = imageLoader.getImage(IMAGE_FILE);

			// --- Set Image when pressed
			m_image_pressed = imageLoader.getImage(IMAGE_PRESSED_FILE);

			// --- Set Image when released
			m_image_released = imageLoader.getImage(IMAGE_FILE);

			// --- Draw image on canvas
			m_composite.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					event.gc.drawImage(m_current_image, 0, 0);
				} // paintControl(PaintEvent)
			});

			// --- Dispose image from memory
			m_composite.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					// Frees all three images together with the widget.
					m_current_image.dispose();
					m_image_pressed.dispose();
					m_image_released.dispose();
				} // widgetDisposed(DisposeEvent)
			});

			// --- Display 'Hand' Cursor when Mouse is over button
			m_composite.addMouseMoveListener(new MouseMoveListener() {
				public void mouseMove(MouseEvent event) {
					// The cursor is a hand only inside a button's area and an arrow elsewhere on
					// the composite.
					int buttonIndex = getButtonIndex(event.x, event.y);
					if (buttonIndex != -1)
						m_composite.setCursor(m_cursor_hand);
					else
						m_composite.setCursor(m_cursor_arrow);
				} // mouseMove(MouseEvent)
			});

			// --- Add Key Listener
			m_keyListener = new KeyListener() {
				public void keyPressed(KeyEvent event) {
					// --- Release old button?
					if (m_buttonIndex != -1) {
						// A press that arrives while a button is still shown pressed, such as a
						// key while the mouse is held, first restores the old button, so at most
						// one ever appears pressed.
						drawReleased();
						m_buttonIndex = -1;
					}
					// Gives -1 for any key other than Enter and the arrows; such keys draw nothing
					// and send 5.
					m_buttonIndex = getButtonIndex(event.keyCode);

					// --- Draw button pressed?
					if (m_buttonIndex != -1) {
						drawPressed();
						sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), VOLTAGES[m_buttonIndex]));
					} else
						sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), 5f));
				} // keyPressed(KeyEvent)

				public void keyReleased(KeyEvent event) {
					// --- Release old button?
					if (m_buttonIndex != -1) {
						drawReleased();
						m_buttonIndex = -1;
					}
					// Sends 5 even when no button was down.
					sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), 5f));
				} // keyReleased(KeyEvent)
			};
			m_composite.addKeyListener(m_keyListener);

			// --- Add Mouse Listener
			m_composite.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
					// --- Release old button?
					if (m_buttonIndex != -1) {
						drawReleased();
						m_buttonIndex = -1;
					}

					// A click outside every button gives -1, draws nothing and sends 5.
					m_buttonIndex = getButtonIndex(event.x, event.y);

					// --- Draw button pressed?
					if (m_buttonIndex != -1) {
						drawPressed();
						sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), VOLTAGES[m_buttonIndex]));
					} else
						sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), 5f));
				} // mouseDown(MouseEvent)

				public void mouseUp(MouseEvent event) {
					// --- Release old button?
					if (m_buttonIndex != -1) {
						drawReleased();
						m_buttonIndex = -1;
					}
					sendSignal(new VoltageSignal(StopWatch.getElapsedTime(), 5f));
				} // mouseUp(MouseEvent)
			});
		}
		return m_composite;
	} // getContents(Composite)

	// --- Properties ---------------------------------

	@Override
	public void setProperty(String key, String value) {
	} // setProperty(String, String)

} // class SmartDisplay_EVB_Buttons
