package velsato.framework.widgets.ruler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.ide.FloatEquality;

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
 * Vertical ruler between an up and a down arrow button. Dragging the ruler or holding a button
 * changes the offset, and every change is sent to the scroll listeners.
 */
public class RulerVScrollBar extends Composite {

	/**
	 * Regelliniale, auf der die Markierungen und Beschriftungen angezeigt
	 * werden.
	 */
	private Composite m_ruler;

	/**
	 * Puffer, in den die Linien und Linienbeschriftungen eingezeichnet
	 * werden
	 */
	private Image m_buffer;

	/**
	 * Zeichenoberflaeche der Regellinie.
	 */
	private GC m_drawPad;

	/**
	 * Offset der Regellinie.
	 */
	private float m_offset = 0;

	/**
	 * Zoom, mit der die Regelmarkierungen gezeichnet werden.
	 */
	private float m_zoom = 1.0f;

	/**
	 * Bewegungsrichtung des Regelliniale.
	 */
	private int m_movingDirection = 0;

	/**
	 * Listener, die ueber Veraenderungen am Ausschnitt informiert werden
	 * wollen.
	 */
	private List m_scrollListeners = new ArrayList();

	/**
	 * Thread, der dem On-Click 'Repeating' (d.h. Die Ruheposition um 1 nach
	 * oben oder unten verschieben) dient.
	 */
	private Thread m_movingThread;

	/**
	 * Enthaelt die Position der Maus waehrend eines Drag-Vorganges.
	 */
	private Point m_oldMousePos = new Point(0,0);

	/**
	 * Speichert, ob sich das Liniale aktuell bewegt.
	 */
	private boolean m_isMoving;

	/**
	 * Erinnert sich an den alten offset-Wert.
	 */
	private float m_oldOffset;

	/**
	 * Status fuer den Repeating-Thread
	 */
	private static final int STATE_WAITING = 1;
	private static final int STATE_SPEED1 = 2;
	private static final int STATE_SPEED2 = 3;
	/**
	 * These are static but set again by every constructor, so all instances share the values of
	 * the last one built.
	 */
	private static int WAIT_FOR_REPEATING;
	private static int WAIT_FOR_SPEED_UP;
	private static final int REPEAT_SPEED = 50;
	private int m_repeatState = STATE_WAITING;
	private long m_repeatTime = 0;

	/**
	 * Konstruktor.
	 *
	 * @param parent
	 * @param id
	 */
	public RulerVScrollBar(Composite parent, int id) {
		super(parent,id);
		// Repeating starts after one system double-click time, and the faster step after three
		// times that. With 500 ms, repeating starts after 500 ms and the large steps come about
		// 1500 ms later.
		WAIT_FOR_REPEATING = Display.getDefault().getDoubleClickTime();
		WAIT_FOR_SPEED_UP = Display.getDefault().getDoubleClickTime() * 3;

		GridLayout glayout = new GridLayout(1,true);
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;

		this.setLayout(glayout);

		Button upButton = new Button(this, SWT.ARROW | SWT.UP);
		m_ruler = new Composite(this, SWT.BORDER);
		Button downButton = new Button(this, SWT.ARROW | SWT.DOWN);


		// The ruler has no size yet at this point. The minimum of 1 keeps the image size valid
		// until the resize listener builds a buffer of the real size.
		int w = Math.max(1,m_ruler.getSize().x);
		int h = Math.max(1,m_ruler.getSize().y);
		m_buffer = new Image(getDisplay(), w,h);
		m_drawPad = new GC(m_buffer);

		m_ruler.addListener(SWT.Resize, new Listener() {
			public final void handleEvent(Event e) {
				resizeAll();
			}
		});

		m_ruler.addMouseListener(new MouseAdapter() {
			/**
			 * @see org.eclipse.swt.events.MouseAdapter#mouseDown(org.eclipse.swt.events.MouseEvent)
			 */
			public final void mouseDown(MouseEvent e) {
				// Drag start position and offset are kept so each move is computed from the start,
				// not added up step by step.
				m_oldMousePos.y = e.y;
				m_oldOffset = m_offset;
				m_isMoving = true;
			}

			/**
			 * @see org.eclipse.swt.events.MouseAdapter#mouseUp(org.eclipse.swt.events.MouseEvent)
			 */
			public final void mouseUp(MouseEvent e) {
				m_isMoving = false;
			}
		});

		m_ruler.addMouseMoveListener(new MouseMoveListener() {
			/**
			 * @see org.eclipse.swt.events.MouseMoveListener#mouseMove(org.eclipse.swt.events.MouseEvent)
			 */
			public final void mouseMove(MouseEvent e) {
				if (m_isMoving) {
					int diff = e.y - m_oldMousePos.y;
					float old = m_offset;
					// Dividing by zoom turns pixels into ruler units. Dragging 20 px down at zoom
					// 2 lowers the offset by 10.
					m_offset = m_oldOffset - (diff / m_zoom);
					// Listeners and redraw are skipped when the offset did not really change.
					if (!FloatEquality.approxEquals(old,m_offset)) {
						fireSelection();
						drawRuler();
					}
				}
			}
		});

		upButton.addMouseListener(new MouseAdapter(){
			public final void mouseDown(MouseEvent e) {
				m_movingDirection = SWT.UP;
				actionStartMoving();
			}
			public final void mouseUp(MouseEvent e) {
				actionStopMoving();
			}
		});

		downButton.addMouseListener(new MouseAdapter(){
			public final void mouseDown(MouseEvent e) {
				m_movingDirection = SWT.DOWN;
				actionStartMoving();
			}
			public final void mouseUp(MouseEvent e) {
				actionStopMoving();
			}
		});

		// Ends the repeat thread when the widget is disposed.
		this.addDisposeListener(new DisposeListener() {
			/**
			 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
			 */
			public final void widgetDisposed(DisposeEvent e) {
				actionStopMoving();
			}
		});

		this.addDisposeListener(new DisposeListener() {
			public final void widgetDisposed(DisposeEvent e) {
				disposeMe();
			}
		});

		m_ruler.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent e) {
				e.gc.drawImage(m_buffer,0,0);
			}
		});

		GridData gdata = new GridData(GridData.FILL_VERTICAL);
		gdata.grabExcessHorizontalSpace = true;
		gdata.grabExcessVerticalSpace = true;
		m_ruler.setLayoutData(gdata);
		m_ruler.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZENS));
	}

	/**
	 * Passt Puffer und Zeichenoberflaeche an die neue Groesse der Regellinie an.
	 */
	private void resizeAll() {
		int w = Math.max(1,m_ruler.getSize().x);
		int h = Math.max(1,m_ruler.getSize().y);

		// The GC is bound to the old image, so it is released first and a new one is made for the
		// new buffer.
		m_drawPad.dispose();
		m_buffer.dispose();
		m_buffer = new Image(getDisplay(), w,h);
		m_drawPad = new GC(m_buffer);

		drawRuler_intern();
	}

	/**
	 * Gibt Zeichenoberflaeche und Puffer frei.
	 */
	private void disposeMe() {
		// The checks let this run safely when either resource is already null or disposed.
		if (m_drawPad != null && m_drawPad.isDisposed() == false) {
			m_drawPad.dispose();
		}
		if (m_buffer != null && m_buffer.isDisposed() == false) {
			m_buffer.dispose();
		}
	}

	/**
	 * Setzt einen neuen Zoom fuer das Liniale.
	 *
	 * @param zoom
	 */
	public void setZoom(float zoom) {
		if (!FloatEquality.approxEquals(zoom, m_zoom)) {
			m_zoom = zoom;
			drawRuler();
		}
	}

	/**
	 * Setzt das Offset der Startposition des Liniales.
	 *
	 * @param offset
	 */
	public void setOffset(float offset) {
		if (!FloatEquality.approxEquals(offset, m_offset)) {
			m_offset = offset;
			drawRuler();
		}
	}

	/**
	 * Gibt die aktuelle Startposition des Liniales zurueck.
	 * 
	 * @return
	 */
	public float getOffset() {
		return (m_offset);
	}

	/**
	 * Fuegt einen ScrollListener hinzu.
	 *
	 * @param listener
	 */
	public void addScrollListener(IScrollListener listener) {
		if (m_scrollListeners.contains(listener) == false) {
			m_scrollListeners.add(listener);
		}
	}

	/**
	 * Entfernt einen ScrollListener.
	 *
	 * @param listener
	 */
	public void removeScrollListener(IScrollListener listener) {
		m_scrollListeners.remove(listener);
	}

	/**
	 * Informiert alle ScrollListeners.
	 *
	 */
	private void fireSelection() {
		// Runs on the UI thread, also for the steps of the repeat thread.
		for (Iterator i = m_scrollListeners.iterator(); i.hasNext();) {
			IScrollListener listener = (IScrollListener)i.next();
			listener.scrolled(m_offset);
		}
	}

	/**
	 * Stoppt einen Repeating Thread.
	 *
	 */
	private void actionStopMoving() {
		if (m_movingThread != null) {
			m_movingThread.interrupt();
			m_movingThread = null;
			m_movingDirection = 0;
		}
	}

	/**
	 * Startet einen Repeating Thread.
	 *
	 */
	private void actionStartMoving() {
		// Reset before starting, so every press begins with the initial delay.
		m_repeatState = STATE_WAITING;
		actionStopMoving();
		final Display display = getDisplay();
		m_movingThread = new Thread() {
			@Override
			public final void run() {
				try {
					// Runs until interrupted by actionStopMoving or until the ruler is disposed.
					while( (m_ruler != null) && (m_ruler.isDisposed() == false) ) {
						display.syncExec(new Runnable() { public final void run() {
							if (m_ruler.isDisposed()) {
								return;
							}
							float old = m_offset;
							switch(m_movingDirection) {
								case SWT.UP:
									// In the fast state each step is 10 units, otherwise 1.
									if (m_repeatState == STATE_SPEED2) {
										m_offset -= 10.0f;
									} else {
										m_offset -= 1;
									}
									break;
								case SWT.DOWN:
									if (m_repeatState == STATE_SPEED2) {
										m_offset += 10.0f;
									} else {
										m_offset += 1;
									}
									break;
								default:
							}
							if (FloatEquality.approxEquals(old, m_offset) == false) {
								fireSelection();
								drawRuler();
							}
						}});
						// WAITING sleeps once for WAIT_FOR_REPEATING. SPEED1 then repeats every 50
						// ms until WAIT_FOR_SPEED_UP has passed, and SPEED2 keeps 50 ms with
						// larger steps.
						switch (m_repeatState) {
							case STATE_WAITING:
								sleep(WAIT_FOR_REPEATING);
								m_repeatState = STATE_SPEED1;
								m_repeatTime = System.currentTimeMillis();
								break;
							case STATE_SPEED1:
								sleep(REPEAT_SPEED);
								// A clock that jumped backwards also switches to the fast state,
								// so it cannot stay slow.
								if (m_repeatTime > System.currentTimeMillis()
										|| System.currentTimeMillis() > m_repeatTime + WAIT_FOR_SPEED_UP ) {
									m_repeatState = STATE_SPEED2;
								}
								break;
							case STATE_SPEED2:
								sleep(REPEAT_SPEED);
								break;
						}
					}
					// Reached only when the ruler was disposed. An interrupt leaves through the
					// empty catch.
					m_movingThread = null;
					m_movingDirection = 0;
				} catch (InterruptedException e) {
				}
			}
		};
		m_movingThread.start();
	}

	/*
	 * Zeichnet das Liniale neu.
	 */
	private void drawRuler() {
		Display d;
		// The drawing is deferred to the UI thread with asyncExec.
		if (((d = m_ruler.getDisplay()) == null) || d.isDisposed()) {
			return;
		}
		d.asyncExec(new Runnable(){
			public final void run() {
				drawRuler_intern();
			}
		});
	}

	/*
	 * Zeichnet das Liniale neu.
	 */
	private void drawRuler_intern() {
		if (isDisposed() || m_ruler.isDisposed() || m_drawPad.isDisposed()) {
			return;
		}
		RulerDrawingTool.setInscriptionStep(-1);

		Rectangle client = new Rectangle(0, 0, m_ruler.getSize().x, m_ruler.getSize().y);
		Display d = this.getDisplay();

		// Position of the ruler inside this composite, so the drawing also counts the space of the
		// up button.
		Point pt = d.map(m_ruler, this, new Point(0,0));

		// Pixel offset handed to the drawing tool. Offset 10, zoom 2 and ruler top at 20 give 40.
		float offset = (m_offset * m_zoom) + pt.y;
		RulerDrawingTool.drawVerticalRuler(m_drawPad, client, offset, m_zoom,
				d.getSystemColor(SWT.COLOR_WHITE),
				this.getDisplay().getSystemColor(SWT.COLOR_BLACK));

		// Triggers the paint listener, which copies the buffer onto the ruler.
		m_ruler.redraw();
	}
}
