/*
 * Horizontal scroll control shaped as a ruler, with a left arrow button, a bordered ruler area and
 * a right arrow button in one row. The offset changes by dragging the ruler, by holding an arrow
 * button, or through setOffset. Dragging and the buttons notify registered IScrollListeners, while
 * setOffset and setZoom only redraw. Drawing goes through RulerDrawingTool into an offscreen image
 * that the ruler's paint handler copies. Holding a button runs a background thread that steps the
 * offset and queues redraws with asyncExec, and interrupting that thread ends the repeat.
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

public class RulerHScrollBar extends Composite {
    private static final int STATE_WAITING = 1;
    private static final int STATE_SPEED1 = 2;
    private static final int STATE_SPEED2 = 3;

    /**
     * Set from the display's double-click time on every constructor call; WAIT_FOR_SPEED_UP is
     * three times that.
     */
    private static int WAIT_FOR_REPEATING;
    private static int WAIT_FOR_SPEED_UP;
    private static final int REPEAT_SPEED = 50;

    /**
     * Repeat phase of the button thread: WAITING before the first repeat, SPEED1 for one-unit
     * steps and SPEED2 for ten-unit steps.
     */
    private int m_repeatState = STATE_WAITING;
    private long m_repeatTime = 0;

    private Composite m_ruler;
    /**
     * m_buffer holds the last drawn ruler and m_drawPad draws into it; the two are replaced
     * together on resize and disposed of with the widget.
     */
    private Image m_buffer;
    private GC m_drawPad;

    private float m_offset = 0f;
    private float m_zoom = 1f;

    /**
     * SWT.LEFT or SWT.RIGHT, or 0 when no button repeat is active; the repeat thread reads it on
     * each pass.
     */
    private int m_movingDirection = 0;
    private Thread m_movingThread;

    /**
     * Drag start state: the mouse x and the offset at mouse down, with m_isMoving true until mouse
     * up.
     */
    private Point m_oldMousePos = new Point(0, 0);
    private boolean m_isMoving;
    private float m_oldOffset;

    private List m_scrollListeners = new ArrayList();

    public RulerHScrollBar(Composite parent,
		   int style) {
        super(parent, style);

        WAIT_FOR_REPEATING = Display.getDefault().getDoubleClickTime();
        WAIT_FOR_SPEED_UP = Display.getDefault().getDoubleClickTime() * 3;

        GridLayout m_gridLayout;
        GridData m_gridData;

        (m_gridLayout = new GridLayout(3, false)).marginHeight = 0;
        m_gridLayout.marginWidth = 0;
        setLayout(m_gridLayout);

        Button btnUp = new Button(this, SWT.ARROW | SWT.LEFT);

        m_ruler = new Composite(this, SWT.BORDER);

        Button btnDown = new Button(this, SWT.ARROW | SWT.RIGHT);

        // The ruler may still have zero size here, and an SWT Image needs a positive size, so the
        // first buffer is at least 1 by 1 until a resize replaces it.
        final int width = Math.max(1, m_ruler.getSize().x);
        final int height = Math.max(1, m_ruler.getSize().y);
        m_buffer = new Image(getDisplay(), width, height);
        m_drawPad = new GC(m_buffer);

        m_ruler.addListener(SWT.Resize, new Listener() {
            public final void handleEvent(Event arg0) {
                resizeAll();
            }
        });

        m_ruler.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseDown(MouseEvent e) {
                m_oldMousePos.x = e.x;
                m_oldOffset = m_offset;
                m_isMoving = true;
            }

            @Override
            public final void mouseUp(MouseEvent e) {
                m_isMoving = false;
            }
        });

        m_ruler.addMouseMoveListener(new MouseMoveListener() {
            public final void mouseMove(MouseEvent e) {
                if (m_isMoving) {
                    int pixelDiff = e.x - m_oldMousePos.x;

                    float oldOffset = m_offset;
                    // The offset is measured from the drag start in ruler units; e.g. offset 100
                    // and a 20 px drag right at zoom 2 give 90, so dragging right lowers the
                    // offset.
                    m_offset = m_oldOffset - ((float) pixelDiff) / m_zoom;

                    // Listeners and the redraw run only when the offset changed beyond FloatUtil's
                    // tolerance.
                    if (!FloatUtil.approxEquals(oldOffset, m_offset)) {
                        fireSelection();
                        drawRuler();
                    }
                }
            }
        });

        btnUp.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseDown(MouseEvent e) {
                m_movingDirection = SWT.LEFT;
                actionStartMoving();
            }

            @Override
            public final void mouseUp(MouseEvent e) {
                actionStopMoving();
            }
        });

        btnDown.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseDown(MouseEvent e) {
                m_movingDirection = SWT.RIGHT;
                actionStartMoving();
            }

            @Override
            public final void mouseUp(MouseEvent e) {
                actionStopMoving();
            }
        });

        // Interrupts any running repeat thread when the widget goes away.
        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                actionStopMoving();
            }
        });

        addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                disposeMe();
            }
        });

        m_ruler.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent arg0) {
                arg0.gc.drawImage(m_buffer, 0, 0);
            }
        });

        (m_gridData = new GridData(GridData.FILL_HORIZONTAL)).grabExcessHorizontalSpace = true;
        m_gridData.grabExcessVerticalSpace = true;
        m_ruler.setLayoutData(m_gridData);
        m_ruler.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_SIZEWE));
    }

    private void resizeAll() {
        final int width = Math.max(1, m_ruler.getSize().x);
        final int height = Math.max(1, m_ruler.getSize().y);

        // The GC is disposed before the image it draws on, then both are recreated at the new
        // size.
        m_drawPad.dispose();
        m_buffer.dispose();

        m_buffer = new Image(getDisplay(), width, height);
        m_drawPad = new GC(m_buffer);

        drawRuler_intern();
    }

    private void disposeMe() {
        if (m_drawPad != null && !m_drawPad.isDisposed()) {
            m_drawPad.dispose();
        }
        if (m_buffer != null && !m_buffer.isDisposed()) {
            m_buffer.dispose();
        }
    }

    /**
     * Only redraws; listeners are not told about a zoom change.
     */
    public void setZoom(float zoom) {
        if (!FloatUtil.approxEquals(zoom, m_zoom)) {
            m_zoom = zoom;
            drawRuler();
        }
    }

    /**
     * Sets the offset without notifying listeners.
     */
    public void setOffset(float offset) {
        if (!FloatUtil.approxEquals(offset, m_offset)) {
            m_offset = offset;
            drawRuler();
        }
    }

    public float getOffset() {
        return m_offset;
    }

    public void addScrollListener(IScrollListener listener) {
        // Adding the same listener twice is ignored, so it is called once per change.
        if (!m_scrollListeners.contains(listener)) {
            m_scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(IScrollListener listener) {
        m_scrollListeners.remove(listener);
    }

    /**
     * Runs on the UI thread for drags but on the repeat thread for button holds, so listeners may
     * be called off the UI thread.
     */
    private void fireSelection() {
        for (Iterator it = m_scrollListeners.iterator(); it.hasNext(); ) {
            IScrollListener listener = (IScrollListener) it.next();
            listener.scrolled(m_offset);
        }
    }

    /**
     * The interrupt makes the thread's current or next Thread.sleep throw, which ends its run
     * method.
     */
    private void actionStopMoving() {
        if (m_movingThread != null) {
            m_movingThread.interrupt();
            m_movingThread = null;
            m_movingDirection = 0;
        }
    }

    /**
     * Resets the repeat phase and interrupts any earlier repeat thread before starting a new one.
     */
    private void actionStartMoving() {
        m_repeatState = STATE_WAITING;
        actionStopMoving();

        m_movingThread = new Thread() {
            @Override
            public final void run() {
                try {
                    // The loop ends only when the ruler is disposed or the thread is interrupted.
                    while (m_ruler != null && !m_ruler.isDisposed()) {
                        float oldOffset = m_offset;

                        switch (m_movingDirection) {
                            case SWT.LEFT: //-- shift display to the left --/
                                if (m_repeatState == STATE_SPEED2) {
                                    m_offset -= 10;
                                } else {
                                    m_offset -= 1;
                                }
                                break;
                            case SWT.RIGHT: //-- shift display to the right --/
                                if (m_repeatState == STATE_SPEED2) {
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

                        // After the first step the thread waits one double-click time, then makes
                        // one-unit steps every 50 ms until WAIT_FOR_SPEED_UP has passed, then
                        // ten-unit steps. E.g. a 500 ms double-click time allows about 30 single
                        // steps before the speed-up.
                        switch (m_repeatState) {
                            case STATE_WAITING:
                                Thread.sleep(WAIT_FOR_REPEATING);
                                m_repeatState = STATE_SPEED1;
                                m_repeatTime = System.currentTimeMillis();
                                break;
                            case STATE_SPEED1:
                                Thread.sleep(REPEAT_SPEED);
                                if (m_repeatTime <= System.currentTimeMillis() &&
                                    System.currentTimeMillis() <= (m_repeatTime + WAIT_FOR_SPEED_UP)) {
                                    m_repeatState = STATE_SPEED1;
                                } else {
                                    m_repeatState = STATE_SPEED2;
                                }
                                break;
                            case STATE_SPEED2:
                                Thread.sleep(REPEAT_SPEED);
                                break;
                        }
                    }
                    // Reached only after the ruler is disposed; clearing the fields makes a later
                    // actionStopMoving do nothing.
                    m_movingThread = null;
                    m_movingDirection = 0;
                } catch (InterruptedException iex) {
                    // if it was interrupted, it's ok
                }
            }
        };
        m_movingThread.start();
    }

    private void drawRuler() {
        Display d;
        if ((d = m_ruler.getDisplay()) != null && !d.isDisposed()) {
            // The drawing is queued on the display thread, because drawRuler is also called from
            // the repeat thread.
            d.asyncExec(new Runnable() {
                public final void run() {
                    drawRuler_intern();
                }
            });
        }
    }

    private void drawRuler_intern() {
        if (m_ruler == null || m_ruler.isDisposed()) {
            return;
        }
        // Clears any fixed step left in the shared RulerDrawingTool setting, so the spacing is
        // chosen from the current range.
        RulerDrawingTool.setInscriptionStep(-1);

        Rectangle bounds = new Rectangle(0, 0, m_ruler.getSize().x, m_ruler.getSize().y);

        Display d = getDisplay();
        // The ruler's origin in this composite's coordinates, which lies past the left button.
        Point pos = d.map(m_ruler, this, new Point(0, 0));

        // E.g. offset 10, zoom 2 and the ruler at x 25 give 45, which the tool divides by zoom so
        // the scale starts at 22.5.
        float xMin = m_offset * m_zoom + pos.x;

        RulerDrawingTool.drawHorizontalRuler(
                m_drawPad,
                bounds,
                xMin,
                m_zoom,
                d.getSystemColor(SWT.COLOR_WHITE),
                d.getSystemColor(SWT.COLOR_BLACK));

        // Schedules a paint, whose handler copies the refreshed buffer.
        m_ruler.redraw();
    }
}
