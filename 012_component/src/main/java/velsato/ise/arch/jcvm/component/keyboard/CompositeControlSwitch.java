/*
 * Draws an 11x41 multi-position switch and turns key presses or mouse drags into voltage signals
 * sent to the net, one voltage per position, with 5.0 as the idle level. Each input handler picks
 * a frame from a horizontal sprite strip through drawImage, which copies that frame into an
 * off-screen image and schedules a repaint; the paint listener only copies that image to the
 * screen. Mouse input is a small state machine: mouseDown arms it, mouseMove moves m_switchPressed
 * between positions according to the pointer coordinates, and mouseUp always returns to idle. All
 * graphics resources are created once in getContents and freed when the composite is disposed.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Class implements a composite control switch. This component takes no
 * properties.
 */
public class CompositeControlSwitch extends AbstractKeyboard {

    private static final String IMAGE_FILE = "composite_switch.png";

    /**
     * Width of one frame in the sprite strip and of the widget; frames sit side by side, so this
     * is also the step between source x offsets.
     */
    private static final int WIDTH = 11;

    private static final int HEIGHT = 41;

    /**
     * Button state: Released
     */
    protected static final int RELEASED = 0;

    /**
     * Button state: Pressed
     */
    protected static final int PRESSED = 1;

    /**
     * Button state: enclosed key states
     */
    protected static final int UP = 2;

    /**
     * These constants serve both as drawImage frame indices and as m_switchPressed drag states,
     * and the two roles do not line up: for example the drag state UP is drawn with frame PRESSED,
     * and state DOWN with frame UUP.
     */
    protected static final int UUP = 3;

    protected static final int DOWN = 4;

    protected static final int DDOWN = 5;

    /**
     * True between mouseDown and mouseUp; mouse moves are ignored otherwise.
     */
    private boolean m_buttonPressed;

    /**
     * Current drag position, one of RELEASED, PRESSED, UP, UUP, DOWN or DDOWN; mouseUp resets it
     * to RELEASED.
     */
    private int m_switchPressed;

    /**
     * Holds the loaded sprite strip that frames are copied from.
     */
    private Image m_offscreen_image;

    /**
     * The 11x41 target that m_offscreen_gc draws into and the paint listener copies to the screen.
     */
    private Image m_currentImage;

    private GC m_offscreen_gc;

    /**
     * Constructor.
     */
    public CompositeControlSwitch() {
        super("Composite Control Switch");
        m_buttonPressed = false;
        m_switchPressed = RELEASED;
    }

    /**
     * Frame pos+1 is taken from the strip, so pos -1 gives the idle frame at x 0 and DOWN (4)
     * gives x = 11 * 5 = 55; frames up to that one are used, so the strip needs at least 66 pixels
     * of width.
     */
    private void drawImage(int pos) {
        int offset = pos + 1;
        int srcX = WIDTH * offset;
        int srcY = 0;
        int srcWidth = WIDTH;
        int srcHeight = HEIGHT;
        // Clears the previous frame with the GC's background colour, so transparent pixels in the
        // new frame do not show the old one.
        m_offscreen_gc.fillRectangle(0, 0, WIDTH, HEIGHT);
        m_offscreen_gc.drawImage(m_offscreen_image, srcX, srcY, srcWidth,
                srcHeight, 0, 0, WIDTH, HEIGHT);
        // The repaint is queued on the UI thread, and the runnable checks disposal again because
        // the composite may be disposed before it runs.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (m_composite != null) {
                    if (!m_composite.isDisposed()) {
                        m_composite.redraw();
                    }
                }
            }
        });
    }

    /**
     * @see IWorkspaceEntity#getContents(Composite)
     */
    public Composite getContents(Composite parent) {
        // Built only once; later calls return the existing composite and ignore the new parent.
        if (m_composite == null) {
            // create the composite
            m_composite = new Composite(parent, SWT.NO_BACKGROUND);
            m_composite.setSize(WIDTH, HEIGHT);
            m_composite.setLocation(m_location);
            m_composite.setCursor(m_cursor_hand);
            m_composite
                    .setToolTipText("U - ARROW_UP\nu - PAGE_UP\nS - RETURN\nd - PAGE_DOWN\nD - ARROW_DOWN");

            // load image as image to paint on
            m_offscreen_image = imageLoader.getImage(IMAGE_FILE);
            m_currentImage = new Image(Display.getDefault(), WIDTH, HEIGHT);
            // The GC has to exist before the first drawImage call further down.
            m_offscreen_gc = new GC(m_currentImage);

            // create keyboard listener
            m_keyListener = new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    VoltageSignal signal = null;

                    // Each key sends the same voltage as the matching mouse position: RETURN 0.5,
                    // PAGE_UP 1.0, ARROW_UP 1.5, PAGE_DOWN 2.0 and ARROW_DOWN 0.0; any other key
                    // sends the 5.0 idle level and shows the idle frame.
                    switch (e.keyCode) {
                    case SWT.CR:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                0.5f);
                        drawImage(RELEASED);
                        break;
                    case SWT.PAGE_UP:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                1.0f);
                        drawImage(PRESSED);
                        break;
                    case SWT.ARROW_UP:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                1.5f);
                        drawImage(UP);
                        break;
                    case SWT.ARROW_DOWN:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                0.0f);
                        drawImage(DOWN);
                        break;
                    case SWT.PAGE_DOWN:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                2.0f);
                        drawImage(UUP);
                        break;
                    default:
                        signal = new VoltageSignal(StopWatch.getElapsedTime(),
                                5.0f);
                        drawImage(-1);
                        break;
                    }
                    sendSignal(signal);
                }

                // Releasing any key returns to the 5.0 idle level, so a position is held only
                // while its key stays down.
                public void keyReleased(KeyEvent e) {
                    VoltageSignal signal = new VoltageSignal(StopWatch
                            .getElapsedTime(), 5.0f);
                    drawImage(-1);
                    sendSignal(signal);
                }
            };

            // add keyboard listener
            m_composite.addKeyListener(m_keyListener);

            // paint image
            drawImage(-1);

            // add paint listener
            m_composite.addPaintListener(new PaintListener() {
                public void paintControl(PaintEvent e) {
                    e.gc.drawImage(m_currentImage, 0, 0);
                }
            });

            // mouse listener - press button
            m_composite.addMouseListener(new MouseAdapter() {
                // Only arms dragging; no signal is sent until the pointer moves.
                public void mouseDown(MouseEvent e) {
                    m_buttonPressed = true;
                }

                // Whatever position was reached, releasing the button sends 5.0, shows the idle
                // frame and resets the drag state.
                public void mouseUp(MouseEvent e) {
                    VoltageSignal signal = new VoltageSignal(StopWatch
                            .getElapsedTime(), 5.0f);
                    drawImage(-1);
                    sendSignal(signal);
                    m_switchPressed = RELEASED;
                    m_buttonPressed = false;
                }
            });

            // mouse move listener - change switch
            m_composite.addMouseMoveListener(new MouseMoveListener() {
                public void mouseMove(MouseEvent e) {
                    VoltageSignal signal = null;
                    // Thresholds use the live widget size with integer division: at 41 pixels high
                    // the centre is 20, so the bands below are y < 10 and y > 30, and with a width
                    // of 11 the left half is x < 5.
                    if (m_buttonPressed) {
                        if (m_switchPressed == RELEASED) {
                            // From rest, the left half selects 0.5 and state PRESSED, which only a
                            // move past the right edge undoes.
                            if (e.x < m_composite.getSize().x / 2) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 0.5f);
                                drawImage(RELEASED);
                                m_switchPressed = PRESSED;
                                sendSignal(signal);
                            } else {
                                // On the right half, moving above y 10 selects 1.0 and state UP,
                                // and moving below y 30 selects 2.0 and state DOWN; a move between
                                // 10 and 30 changes nothing.
                                if (e.y < m_composite.getSize().y / 2 - 10) {
                                    signal = new VoltageSignal(StopWatch
                                            .getElapsedTime(), 1.0f);
                                    drawImage(PRESSED);
                                    m_switchPressed = UP;
                                    sendSignal(signal);
                                } else if (e.y > m_composite.getSize().y / 2 + 10) {
                                    signal = new VoltageSignal(StopWatch
                                            .getElapsedTime(), 2.0f);
                                    drawImage(UUP);
                                    m_switchPressed = DOWN;
                                    sendSignal(signal);
                                }
                            }
                        } else if (m_switchPressed == PRESSED) {
                            // Returns to rest only when the pointer goes past the right edge, x >
                            // 11.
                            if (e.x > m_composite.getSize().x) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 5.0f);
                                drawImage(-1);
                                m_switchPressed = RELEASED;
                                sendSignal(signal);
                            }
                        } else if (m_switchPressed == DOWN) {
                            // From DOWN, moving back above the centre (y < 20) releases, and
                            // moving below y 40 goes one step further to 0.0 and state DDOWN.
                            if (e.y < m_composite.getSize().y / 2) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 5.0f);
                                drawImage(-1);
                                m_switchPressed = RELEASED;
                                sendSignal(signal);
                            } else if (e.y > m_composite.getSize().y / 2 + 20) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 0.0f);
                                drawImage(DOWN);
                                m_switchPressed = DDOWN;
                                sendSignal(signal);
                            }
                        } else if (m_switchPressed == UP) {
                            // From UP, moving back below the centre (y > 20) releases, and moving
                            // above y 0 goes one step further to 1.5 and state UUP.
                            if (e.y > m_composite.getSize().y / 2) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 5.0f);
                                drawImage(-1);
                                m_switchPressed = RELEASED;
                                sendSignal(signal);
                            } else if (e.y < m_composite.getSize().y / 2 - 20) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 1.5f);
                                drawImage(UP);
                                m_switchPressed = UUP;
                                sendSignal(signal);
                            }
                        } else if (m_switchPressed == DDOWN) {
                            // From DDOWN, moving back above y 30 steps back to DOWN and resends
                            // 2.0.
                            if (e.y < m_composite.getSize().y / 2 + 10) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 2.0f);
                                drawImage(UUP);
                                m_switchPressed = DOWN;
                                sendSignal(signal);
                            }
                        } else if (m_switchPressed == UUP) {
                            // From UUP, moving back below y 10 steps back to UP and resends 1.0.
                            if (e.y > m_composite.getSize().y / 2 - 10) {
                                signal = new VoltageSignal(StopWatch
                                        .getElapsedTime(), 1.0f);
                                drawImage(PRESSED);
                                m_switchPressed = UP;
                                sendSignal(signal);
                            }
                        }
                    }
                }
            });

            // dispose listener
            m_composite.addDisposeListener(new DisposeListener() {
                // Releases the off-screen image, its GC and the sprite strip together with the
                // widget, since SWT images and GCs hold native resources that garbage collection
                // does not free.
                public void widgetDisposed(DisposeEvent e) {
                    if (m_currentImage != null) {
                        if (!m_currentImage.isDisposed()) {
                            m_currentImage.dispose();
                        }
                    }

                    if (m_offscreen_gc != null) {
                        if (!m_offscreen_gc.isDisposed()) {
                            m_offscreen_gc.dispose();
                        }
                    }

                    if (m_offscreen_image != null) {
                        if (!m_offscreen_image.isDisposed()) {
                            m_offscreen_image.dispose();
                        }
                    }
                }
            });
        }
        return m_composite;
    }

    /**
     * @see IWorkspaceEntity#setProperty(String, String)
     */
    public void setProperty(String key, String value) {
        // there are no implemented properties
    }

}
