/*
 * Vertical scroll bar made of an up arrow button, a ruler area and a down arrow button, stacked
 * top to bottom. The ruler is drawn into an off-screen image by RulerDrawingTool, and the paint
 * listener copies that image to the screen. Dragging on the ruler changes the offset by pixel
 * distance divided by zoom. Holding an arrow button starts a background thread that steps the
 * offset at a rate that speeds up over time. Each offset change from the user is passed to the
 * registered IScrollListeners, and a redraw is queued on the UI thread, so m_offset is shared
 * between the UI thread and the repeat thread.
 */
package velsato.framework.widgets.ruler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.FloatUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A scrollbar for editor that has a ruler.
 */
public class RulerVScrollBar extends Composite {
	
	private static final int STATE_WAITING = 1;
	private static final int STATE_SPEED1 = 2;
	private static final int STATE_SPEED2 = 3;
	/**
	 * Static, so each new instance's constructor overwrites it for all instances.
	 */
	private static int WAIT_FOR_REPEATING = 0;
	private static int WAIT_FOR_SPEED_UP = 0;
	private static final int REPEAT_SPEED = 50;
	
	/**
	 * Moves from STATE_WAITING to STATE_SPEED1 to STATE_SPEED2 inside the repeat thread;
	 * actionStartMoving resets it on every button press.
	 */
	private int m_repeatState = STATE_WAITING;
	private long m_repeatTime = 0;

	private Composite m_ruler;

	private Image m_buffer;

	private GC m_drawPad;

	/**
	 * Offset in ruler units; multiplying by m_zoom gives pixels.
	 */
	private float m_offset = 0F;

	private float m_zoom = 1F;

	private int m_movingDirection = 0;

	private Thread m_movingThread;

	private Point m_oldMousePos = new Point(0, 0);

	private boolean m_isMoving;

	private float m_oldOffset;

	private List m_scrollListeners = new ArrayList();

	/**
	 * Constructs a vertical ruler scroll bar.
	 * 
	 * @param parent parent
	 * @param style  style
	 */
	public RulerVScrollBar(Composite parent, int style) {
		super(parent, style);
		
		// With a double-click time of 500 ms, repeating starts after 500 ms and speeds up after a
		// further 1500 ms.
		WAIT_FOR_REPEATING = Display.getDefault().getDoubleClickTime();
		WAIT_FOR_SPEED_UP = Display.getDefault().getDoubleClickTime() * 3;

		// setting layout
		GridLayout layout = new GridLayout(1, true);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		setLayout(layout);

		// create scroll buttons
		Button backButton = new Button(this, SWT.ARROW | SWT.UP);
		// Creation order fixes the grid order: up button, ruler, down button.
		m_ruler = new Composite(this, SWT.BORDER);
		Button forwardButton = new Button(this,
				SWT.ARROW | SWT.DOWN);

		// calculate client space of ruler
		int width = Math.max(1, m_ruler.getSize().x);
		// The ruler may still be 0 pixels in size before layout, so each side is clamped to at
		// least 1 for a valid image; the resize listener replaces the image later.
		int height = Math.max(1, m_ruler.getSize().y);

		// create buffer image
		m_buffer = new Image(getDisplay(), width, height);
		m_drawPad = new GC(m_buffer);

		// add listeners
		m_ruler.addListener(SWT.Resize, new Listener() {

			public final void handleEvent(Event e) {
				resizeAll();
			}

		});

		m_ruler.addMouseListener(new MouseAdapter() {

			public final void mouseDown(MouseEvent e) {
				// Keeps the press position and the offset at press time, so each move is computed
				// from the drag start and rounding errors do not add up.
				m_oldMousePos.y = e.y;
				m_oldOffset = m_offset;
				m_isMoving = true;
			}

			public final void mouseUp(MouseEvent e) {
				m_isMoving = false;
			}

		});

		m_ruler.addMouseMoveListener(new MouseMoveListener() {

			public final void mouseMove(MouseEvent e) {
				if (m_isMoving) {
					// calculating units by pixels
					int dy = e.y - m_oldMousePos.y;

					// update offset
					float oldOffset = m_offset;
					// Example: zoom 2 and a drag 10 pixels down gives an offset 5 units lower;
					// dragging down moves the offset backward.
					m_offset = m_oldOffset - (dy / m_zoom);

					// if modified, notify all listeners
					if (!FloatUtil.approxEquals(oldOffset, m_offset)) {
						fireSelection();
						// Listeners are only notified when the offset really changed.
						drawRuler();
					}
				}
			}

		});

		backButton.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				m_movingDirection = SWT.UP;
				actionStartMoving();
			}

			public void mouseUp(MouseEvent e) {
				actionStopMoving();
			}

		});

		forwardButton.addMouseListener(new MouseAdapter() {

			public void mouseDown(MouseEvent e) {
				m_movingDirection = SWT.DOWN;
				actionStartMoving();
			}

			public void mouseUp(MouseEvent e) {
				actionStopMoving();
			}

		});

		// Stops the repeat thread before the next listener frees the image and GC.
		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				actionStopMoving();
			}
		});

		addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				disposeMe();
			}
		});

		// paint buffered image
		m_ruler.addPaintListener(new PaintListener() {

			public final void paintControl(PaintEvent e) {
				// Only copies the buffer; the actual drawing happens in drawRuler_intern.
				e.gc.drawImage(m_buffer, 0, 0);
			}
		});

		// set layout constraints
		GridData data = new GridData(GridData.FILL_VERTICAL);
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;

		m_ruler.setLayoutData(data);
		m_ruler.setCursor(Display.getDefault()
				.getSystemCursor(SWT.CURSOR_SIZENS));
	}

	/**
	 * Resize buffered image
	 */
	private void resizeAll() {
		int width = Math.max(1, m_ruler.getSize().x);
		int height = Math.max(1, m_ruler.getSize().y);

		// The GC is disposed before the image it draws on.
		m_drawPad.dispose();
		m_buffer.dispose();

		m_buffer = new Image(getDisplay(), width, height);
		m_drawPad = new GC(m_buffer);

		// Draws directly, because resize events already arrive on the UI thread.
		drawRuler_intern();
	}

	/**
	 * Dispose created ressources
	 */
	private void disposeMe() {
		if (m_drawPad != null && !m_drawPad.isDisposed()) {
			m_drawPad.dispose();
		}

		if (m_buffer != null && !m_buffer.isDisposed()) {
			m_buffer.dispose();
		}
	}

	/**
	 * Set a new zoom factor
	 * 
	 * @param zoom float
	 */
	public void setZoom(float zoom) {
		if (!FloatUtil.approxEquals(zoom, m_zoom)) {
			m_zoom = zoom;
			drawRuler();
		}
	}

	/**
	 * Set offset
	 * 
	 * @param offset float offset
	 */
	public void setOffset(float offset) {
		if (!FloatUtil.approxEquals(offset, m_offset)) {
			m_offset = offset;
			drawRuler();
		}
	}

	/**
	 * Get offset of ruler
	 * 
	 * @return the offset
	 */
	public float getOffset() {
		return m_offset;
	}

	/**
	 * Add a listener.
	 * 
	 * @param l listener
	 */
	public void addScrollListener(IScrollListener l) {
		// Duplicate registrations are ignored, so a listener is notified once per change.
		if (!m_scrollListeners.contains(l))
			m_scrollListeners.add(l);
	}

	/**
	 * Remove a listener
	 * 
	 * @param l listener
	 */
	public void removeScrollListener(IScrollListener l) {
		m_scrollListeners.remove(l);
	}

	/**
	 * fire selection to all registered listeners
	 */
	private void fireSelection() {
		for (Iterator iter = m_scrollListeners.iterator(); iter.hasNext();) {
			IScrollListener l = (IScrollListener) iter.next();
			l.scrolled(m_offset);
		}
	}

	/**
	 * abort automatic moving after mouse event
	 */
	private void actionStopMoving() {
		// The interrupt wakes the thread from sleep, and the empty catch then ends its run method;
		// the fields are reset here because that exit path skips the reset at the end of the loop.
		if (m_movingThread != null) {
			m_movingThread.interrupt();
			m_movingThread = null;
			m_movingDirection = 0;
		}
	}

	/**
	 * Ruler is moving automatically, when user press a scroll button.
	 */
	private void actionStartMoving() {
		// The state is reset before the old thread is stopped, so the new thread always begins
		// with the initial delay.
		m_repeatState = STATE_WAITING;
		actionStopMoving();

		m_movingThread = new Thread() {

			public final void run() {
				try {
					// Normally left only by interrupt; this condition also ends the loop once the
					// ruler is disposed.
					while (m_ruler != null && !m_ruler.isDisposed()) {
						float oldOffset = m_offset;
						
						switch (m_movingDirection) {
						// One unit per step, or ten once STATE_SPEED2 is reached.
						case SWT.UP:if (m_repeatState == STATE_SPEED2) {
											m_offset -= 10;
										} else {
											m_offset -= 1;
										}
										break;
	
						case SWT.DOWN:if (m_repeatState == STATE_SPEED2) {
											m_offset += 10;
										} else {
											m_offset += 1;
										}
										break;
									
						}

						if (!FloatUtil.approxEquals(oldOffset, m_offset)) {
							fireSelection();
							drawRuler();
						}

						// Timing with a 500 ms double-click time: one step at once, a 500 ms
						// pause, then a step every 50 ms, and steps of 10 from about 2000 ms after
						// the press.
						switch (m_repeatState) {
							case STATE_WAITING:
									Thread.sleep(WAIT_FOR_REPEATING);
									m_repeatState = STATE_SPEED1;
									m_repeatTime = System.currentTimeMillis();
									break;
									
							case STATE_SPEED1:
									Thread.sleep(REPEAT_SPEED);
									
									// check, if repeat button was pressed for a few seconds
									if(m_repeatTime > System.currentTimeMillis() 
											|| System.currentTimeMillis() > m_repeatTime + WAIT_FOR_SPEED_UP) {
										m_repeatState = STATE_SPEED2;
									}
									break;
									
							case STATE_SPEED2:
									Thread.sleep(REPEAT_SPEED);
									break;
						}
					}

					m_movingThread = null;
					m_movingDirection = 0;
				} catch (InterruptedException ex) {
				}
			}
		};

		m_movingThread.start();
	}

	/**
	 * draw ruler in GUI thread
	 */
	private void drawRuler() {
		// Uses asyncExec because the repeat thread cannot touch widgets; nothing is queued if the
		// display is gone.
		Display disp = m_ruler.getDisplay();

		if (disp == null || disp.isDisposed()) {
			return;
		}

		disp.asyncExec(new Runnable() {
			public final void run() {
				drawRuler_intern();
			}
		});
	}

	/**
	 * Draws the ruler into the buffer image and repaints it.
	 */
	private void drawRuler_intern() {
		// A queued draw can run after disposal, so it checks first.
		if (isDisposed() || m_ruler.isDisposed() || m_drawPad.isDisposed()) {
			return;
		}
		RulerDrawingTool.setInscriptionStep(-1);
		// build clip
		Rectangle clip = new Rectangle(0, 0, m_ruler.getSize().x,
				m_ruler.getSize().y);
		Display display = getDisplay();
		// p.y is the ruler's top inside this composite, below the up button.
		Point p = display.map(m_ruler, this, new Point(0, 0));
		
		// Example: offset 20, zoom 1.5 and the ruler at y 16 give 46.
		float xPos = (m_offset * m_zoom) + p.y;

		RulerDrawingTool.drawVerticalRuler(m_drawPad, clip, xPos, m_zoom,
				display.getSystemColor(SWT.COLOR_WHITE),
				getDisplay().getSystemColor(SWT.COLOR_BLACK));

		// Triggers the paint listener, which copies the new buffer to the screen.
		m_ruler.redraw();
	}
}
