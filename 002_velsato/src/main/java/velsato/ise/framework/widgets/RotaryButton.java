/*
 * Implements a circular knob control on an SWT canvas that holds an integer value between minimum
 * and maximum and lets the user change it with the arrow keys, the mouse wheel, or by pressing and
 * dragging inside the circle. The constructor registers all listeners. The Resize handler computes
 * the square's origin and the circular clipPath, which the mouse handlers use for hit-testing and
 * paint uses for clipping, so neither does anything useful before the first resize. Each input
 * handler checks the new value against the range, stores it, redraws and notifies the registered
 * SelectionListeners through fireSelection. Painting maps the value onto a 300-degree arc and
 * draws a pointer line at that angle.
 */
package velsato.ise.framework.widgets;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Wie ?blich wirft diese Klasse bei <code>getSelection()</code> Integer zur?ck.
 */
public class RotaryButton extends Canvas {
    // Resourcen
    private static ImageLoader imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.framework.widgets"); //$NON-NLS-1$
    // Im RAD damit
    private final static double ANGLE_START = Math.toRadians(30.0);
    /**
     * Angles are measured clockwise on screen from straight down (0 down, 90 degrees left, 180 up,
     * 270 right), so the value range runs from 30 to 330 degrees. Minimum therefore sits lower
     * left, maximum lower right, and a 60-degree dead zone is left at the bottom.
     */
    private final static double ANGLE_SWEEP = Math.toRadians(300.0);

    /**
     * Optionales Hintergrundbild
     */
    private Image backgroundImage;
    /**
     * Drehpot-Bild
     */
    private Image knobImage;

    /**
     * Aktueller Wert zwischen Minimum und Maximum.
     */
    private int selection = 0;

    /**
     * Minimum-Wert
     */
    private int minimum = 0;

    /**
     * Maximum-Wert
     */
    private int maximum = 255;

    /**
     * Schrittweite
     */
    private int increment = 1;

    /**
     * Radius des Buttons, auch zum Ausmessen der Komponente f?r <code>computeSize()</code>.
     */
    private int radius = 50;

    /**
     * X-Position der linken oberen Ecke des Quadrats, das den Button umrandet.
     */
    private int originX = 0;

    /**
     * Y-Position der linken oberen Ecke des Quadrats, das den Button umrandet.
     */
    private int originY = 0;

    /**
     * Raw list that fireSelection casts back to SelectionListener; listeners are notified in the
     * order they were added.
     */
    private List selectionListeners = new ArrayList();

    /**
     * Speichern der aktuellen Mausposition wegen Mausrad-Event
     */
    private Point hoverPoint;

    /**
     * Speichert die Position, an der die Maustaste niedergedr?ckt ist. Wenn diese
     * <code>null</code> ist, wird keine Drag-Aktion durchgef?hrt.
     */
    private Point pressPoint;

    /**
     * Beschreiben der klickbaren Region
     */
    private Path clipPath;

    /**
     * Konstruktor
     * 
     * @param parent
     *            Eltern-Komponente
     * @param style
     *            Darstellung
     */
    public RotaryButton(Composite parent, int style) {
        // NO_BACKGROUND stops the platform from clearing the control before painting; paint fills
        // the background itself into its off-screen buffer.
        super(parent, style | SWT.NO_BACKGROUND);

        // Drehpot-Bild laden
        this.knobImage = imageLoader.getImage("rotary_button.gif"); //$NON-NLS-1$

        // Zeichnen
        this.addPaintListener(new PaintListener() {
            // Every repaint goes through paint, which rebuilds the whole picture in a fresh buffer
            // image.
            public final void paintControl(PaintEvent e) {
                paint(e.gc);
            }
        });

        // Fokus reagieren
        this.addFocusListener(new FocusListener() {
            // Repainting on focus changes shows or hides the focus ring that paint draws only
            // while the control has focus.
            public final void focusGained(FocusEvent e) {
                redraw();
            }
            public final void focusLost(FocusEvent e) {
                redraw();
            }
        });

        // Groesse anpassen
        this.addListener(SWT.Resize, new Listener() {
            public final void handleEvent(Event e) {
                // The old Path holds a native resource, so it is disposed before being replaced.
                if (clipPath != null)
                    clipPath.dispose();
                Point size = getSize();
                // Centers the knob vertically, e.g. height 120 and radius 50 give originY 10.
                // Horizontally, CENTER is checked before RIGHT: width 200 gives originX 50 for
                // CENTER, 100 for RIGHT, otherwise 0.
                originY = (size.y >> 1) - radius;
                if ((style & SWT.CENTER) == SWT.CENTER)
                    originX = (size.x >> 1) - radius;
                else
                    if ((style & SWT.RIGHT) == SWT.RIGHT)
                        originX = size.x - (radius << 1);
                    else
                        originX = 0;
                // Klickbereich neuanpassen (paintControl w?re vielleicht noch besser?!)
                clipPath = new Path(getDisplay());
                // The arc is one pixel larger on every side than the knob square, so the hit area
                // and clip include the outline and the focus ring drawn at originX - 1.
                clipPath.addArc(originX - 1, originY - 1, (radius << 1) + 2,
                        (radius << 1) + 2, 0, 360);
            }
        });

        // Mittels Tastatur verstellen
        this.addKeyListener(new KeyAdapter() {
            public final void keyPressed(KeyEvent e) {
                // Keys other than up and down leave wantedVal equal to selection, so the check
                // below ignores them.
                int wantedVal = selection;
                if (e.keyCode == SWT.ARROW_UP)
                    wantedVal += increment;
                else
                    if (e.keyCode == SWT.ARROW_DOWN)
                        wantedVal -= increment;
                // Schwellen
                if (selection != wantedVal && wantedVal >= minimum
                        && wantedVal <= maximum) {
                    // A step that would leave the range is rejected, not clamped: selection 254,
                    // increment 5 and maximum 255 give 259, so the value stays 254.
                    selection = wantedVal;
                    redraw();
                    Event event = new Event();
                    event.item = RotaryButton.this;
                    event.widget = RotaryButton.this;
                    fireSelection(new SelectionEvent(event));
                }
            }
        });

        // Mit Mausrad
        this.addListener(SWT.MouseWheel, new Listener() {
            public final void handleEvent(Event e) {
                // Marks the wheel event as consumed so the platform does not process it further.
                e.doit = false;
                if (hoverPoint != null && e.count != 0) {
                    // Only the sign of count is used, so each wheel event moves exactly one
                    // increment (count 3 gives direction 1). Wheel input only applies while
                    // hoverPoint is set, i.e. while the pointer is inside the circle.
                    int direction = e.count / Math.abs(e.count);
                    int wantedVal = selection + direction * increment;
                    // Schwellen
                    if (selection != wantedVal && wantedVal >= minimum
                            && wantedVal <= maximum) {
                        selection = wantedVal;
                        redraw();
                        Event event = new Event();
                        event.item = RotaryButton.this;
                        event.widget = RotaryButton.this;
                        fireSelection(new SelectionEvent(event));
                    }
                }
            }
        });
        this.addMouseListener(new MouseAdapter() {
            public final void mouseDown(MouseEvent e) {
                Point mclicked = new Point(e.x, e.y);
                // Path.contains needs a GC; it is created here only for the hit test and disposed
                // afterwards.
                GC gc = new GC(getDisplay());
                if (clipPath != null
                        && clipPath.contains((float) mclicked.x,
                                (float) mclicked.y, gc, false)) {
                    // A press inside the circle starts a drag and jumps the value straight to the
                    // clicked angle. A press outside clears pressPoint, so later moves do not
                    // change the value.
                    pressPoint = mclicked;
                    updateSelectionFromMouse(e);
                }
                else
                    pressPoint = null;
                gc.dispose();
            }
            public final void mouseUp(MouseEvent e) {
                // Releasing any button ends the drag.
                pressPoint = null;
            }
        });
        this.addMouseMoveListener(new MouseMoveListener() {
            public final void mouseMove(MouseEvent e) {
                GC gc = new GC(getDisplay());
                if (clipPath != null && clipPath.contains(e.x, e.y, gc, false)) {
                    hoverPoint = new Point(e.x, e.y);
                    setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                    // stateMask must equal BUTTON1 exactly, so dragging only works with the left
                    // button alone; held modifier keys or other buttons add bits and stop the
                    // update.
                    if (e.stateMask == SWT.BUTTON1
                            && pressPoint != null)
                        updateSelectionFromMouse(e);
                }
                else {
                    // Leaving the circle disables wheel input and restores the cursor. pressPoint
                    // is kept, so moving back inside with the button still held resumes the drag.
                    hoverPoint = null;
                    setCursor(null);
                }
                gc.dispose();
            }
        });

        // Ressourcen freigeben
        this.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                // The knob image is released here. The background image is not released, because
                // it belongs to the caller.
                if (RotaryButton.this.knobImage != null)
                    RotaryButton.this.knobImage.dispose();
                if (clipPath != null)
                    clipPath.dispose();
            }
        });
    }

    /**
     * Wird gerufen wenn vom Anwender etwas verstellt wurde.
     * 
     * @param e
     *            MouseEvent mit der Mausposition
     */
    private void updateSelectionFromMouse(MouseEvent e) {
        // Winkel im Bereich von SWEEP liegen
        double alpha = -Math.atan2(e.x - radius - originX, e.y - radius
                - originY);
        // atan2 returns -pi..pi; adding 2*pi gives 0..2*pi clockwise from straight down. Example:
        // a point level with the center on its right gives atan2 pi/2, negated to -pi/2, then
        // 3*pi/2 (270 degrees).
        if (alpha < 0)
            alpha += 2.0 * Math.PI;
        // Angles in the bottom dead zone snap to the nearer end: 0..30 degrees to the start,
        // 330..360 degrees to the end.
        alpha = Math.max(alpha, RotaryButton.ANGLE_START);
        alpha = Math.min(alpha, RotaryButton.ANGLE_START
                + RotaryButton.ANGLE_SWEEP);
        // Winkel auf den Wertebereich abbilden
        double miupma = RotaryButton.ANGLE_SWEEP;
        // Linear mapping of the angle onto the range: minimum 0, maximum 255 and 270 degrees give
        // 255 * 240 / 300 = 204.
        double alphama = ((double) maximum - minimum)
                * (alpha - RotaryButton.ANGLE_START) / miupma;
        int tempValue = (int) Math.rint(minimum + alphama);
        // Integer division truncates toward zero to a multiple of increment counted from 0, not
        // from minimum. With increment 10, 204 becomes 200; a result below minimum is then
        // rejected by the range check.
        tempValue = (tempValue / increment) * increment;
        if (selection != tempValue && tempValue >= minimum
                && tempValue <= maximum) {
            // Nicht wenn sie zum Anschlag gehen
            if (!((tempValue == minimum && selection == maximum) || (tempValue == maximum && selection == minimum))) {
                selection = tempValue;
                redraw();
                Event event = new Event();
                event.item = RotaryButton.this;
                event.widget = RotaryButton.this;
                fireSelection(new SelectionEvent(event));
            }
        }
    }

    private static double scale(double oldvalue, double rangeold, double rangenew) {
        // Proportional rescaling; rangeold comes from maximum - minimum, which the setters keep
        // above zero.
        return oldvalue * rangenew / rangeold;
    }

    /**
     * Radius des Buttons.
     * 
     * @param buttonRadius
     *            in Pixel, mindestens 10
     */
    public void setButtonRadius(int buttonRadius) {
        // Radii below 10 are raised to 10. origin and clipPath are only recomputed by the next
        // Resize event.
        this.radius = Math.max(buttonRadius, 10);
    }

    @Override
    public Point computeSize(int wHint, int hHint, boolean changed) {
        // Preferred size is the knob's diameter square, widened or heightened to the background
        // image's bounds if it is larger. The size hints are ignored.
        Point rueckgabe = new Point(radius << 1, radius << 1);
        if (backgroundImage != null && !backgroundImage.isDisposed()) {
            Rectangle bounds = backgroundImage.getBounds();
            return new Point(Math.max(rueckgabe.x, bounds.width), Math.max(
                    rueckgabe.y, bounds.height));
        }
        return rueckgabe;
    }

    private void fireSelection(SelectionEvent e) {
        // widget and item are set here for every caller, and listeners run synchronously on the
        // calling thread.
        e.widget = this;
        e.item = this;
        for (Iterator iter = selectionListeners.iterator(); iter.hasNext();) {
            SelectionListener element = (SelectionListener) iter.next();
            element.widgetSelected(e);
        }
    }

    /**
     * Neuen Listener einhaengen
     * 
     * @param listener
     */
    public void addSelectionListener(SelectionListener listener) {
        // No null or duplicate check: a listener added twice is notified twice, and one remove
        // call removes only one occurrence.
        selectionListeners.add(listener);
    }

    /**
     * Listener entfernen
     * 
     * @param listener
     *            zu entfernender Listener
     */
    public void removeSelectionListener(SelectionListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * Bereich-geschuetzt
     * 
     * @param sel
     *            neuer Wert
     */
    public void setSelection(int sel) {
        // Values outside minimum..maximum are ignored. No selection event follows.
        if (sel >= minimum && sel <= maximum) {
            // The value is not rounded to the increment, unlike mouse input.
            selection = sel;
            redraw();
        }
    }

    /**
     * Einstellen
     * 
     * @param stepp
     *            je nach Skala 1, 10, 100...
     */
    public void setStep(int stepp) {
        // Zero or negative steps are ignored, which keeps the division by increment in
        // updateSelectionFromMouse nonzero.
        if (stepp > 0)
            this.increment = stepp;
    }

    /**
     * @return die Schrittweite
     */
    public int getIncrement() {
        return increment;
    }

    /**
     * @return Minimalwert
     */
    public int getMinimum() {
        return minimum;
    }

    /**
     * @return Maximum
     */
    public int getMaximum() {
        return maximum;
    }

    /**
     * Bei >= maximum wird ignoriert
     * 
     * @param aMin
     *            Mindestwert
     */
    public void setMinimum(int aMin) {
        // Keeps minimum below maximum and raises selection if it is now below. No redraw or event
        // follows. To shift the range above the current maximum, call setMaximum first, or this
        // call is ignored.
        if (aMin < maximum) {
            this.minimum = aMin;
            if (selection < minimum)
                selection = minimum;
        }
    }

    /**
     * Bei <= minimim wird ignoriert
     * 
     * @param aMax
     *            Max
     */
    public void setMaximum(int aMax) {
        // Mirror of setMinimum: selection is lowered to the new maximum without redraw or event,
        // e.g. selection 200 and setMaximum(100) give 100.
        if (aMax > minimum) {
            this.maximum = aMax;
            if (selection > maximum)
                selection = maximum;
        }
    }

    /**
     * @return aktuelle Position
     */
    public int getSelection() {
        return selection;
    }

    /**
     * Hintergrundbild setzen (das Bild wird nicht freigegeben)
     * 
     * @param image
     *            oder null
     */
    public void setBackgroundImage(Image image) {
        // A disposed image is skipped by both paint and computeSize.
        this.backgroundImage = image;
        this.layout();
    }

    private void paint(GC e) {
        Rectangle bounds = getBounds();

        // Double buffering: the whole picture is drawn into this image and copied once at the end,
        // which avoids flicker given NO_BACKGROUND.
        Image bufferImage = new Image(getDisplay(), bounds.width, bounds.height);
        GC bufferGc = new GC(bufferImage);

        // SWT.NO_BACKGROUND vorgegeben (Fl?cker-Anf?llig)
        bufferGc.setBackground(this.getBackground());
        // Only the damaged area is filled, because the final copy onto e is clipped to that same
        // area.
        bufferGc.fillRectangle(e.getClipping());

        // Kantenglaettung
        bufferGc.setAntialias(SWT.ON);

        // Hintergrundbild
        if (backgroundImage != null && !backgroundImage.isDisposed())
            bufferGc.drawImage(backgroundImage, 0, 0);

        // Nur innerhalb des Buttons zeichnen
        if (clipPath != null)
            bufferGc.setClipping(clipPath);

        if (knobImage != null && !knobImage.isDisposed()) {
            // Das Bild hat einen Rand, den beschneiden
            bufferGc.drawImage(knobImage, 0, 0, 100, 100, originX, originY,
                    radius << 1, radius << 1);
        }
        bufferGc.drawOval(originX, originY, (radius << 1) - 1,
                (radius << 1) - 1);

        // Strich zeigt die Rotation
        double alphama = (double) maximum - minimum;
        // Offset of the value from minimum.
        double miupma = (double) (selection * increment / increment) - minimum;
        // Example: minimum 0, maximum 255 and selection 204 give 204 * 300 / 255 = 240 degrees,
        // plus 30 = 270, so the pointer points right.
        double alpha2 = scale(miupma, alphama, ANGLE_SWEEP);
        alpha2 += ANGLE_START;
        // Zeiger von 20% bis 80% des Radius
        int anfangx = originX
                + (int) Math.rint(radius - Math.sin(alpha2) * radius * 0.2);
        // The signs match the mouse angle convention: angle 0 gives x = center and y below center,
        // so the pointer turns clockwise as the value grows.
        int anfangy = originY
                + (int) Math.rint(radius + Math.cos(alpha2) * radius * 0.2);
        int endex = originX
                + (int) Math.rint(radius - Math.sin(alpha2) * radius * 0.8);
        int endey = originY
                + (int) Math.rint(radius + Math.cos(alpha2) * radius * 0.8);
        // The pointer is semi-transparent; its shadow is drawn 2 pixels wide and offset by one
        // pixel before the 1-pixel line on top.
        bufferGc.setAlpha(170);
        bufferGc.setLineWidth(2);
        bufferGc.setLineCap(SWT.CAP_ROUND);
        // Schatten des Zeigers
        bufferGc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
        bufferGc.drawLine(anfangx + 1, anfangy + 1, endex + 1, endey + 1);
        // Zeiger selbst
        bufferGc.setLineWidth(1);
        bufferGc
                .setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
        bufferGc.drawLine(anfangx, anfangy, endex, endey);

        //Ausserhalb
        bufferGc.setClipping((Path) null);
        // With clipping removed, the focus ring can be drawn just outside the knob outline, inside
        // the enlarged clipPath area used for hit-testing.
        if (this.isFocusControl()) {
            //Draw falls Fokus
            bufferGc.setAlpha(255);
            bufferGc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
            bufferGc.drawOval(originX - 1, originY - 1, (radius << 1) + 1,
                    (radius << 1) + 1);
        }

        e.drawImage(bufferImage, 0, 0);

        // Buffer and GC are created on every paint, so both must be disposed here to free their
        // native resources.
        bufferGc.dispose();
        bufferImage.dispose();
    }
}
