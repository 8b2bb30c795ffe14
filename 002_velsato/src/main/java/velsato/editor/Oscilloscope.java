package velsato.editor;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.AbstractDiscreteSignal;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.widgets.CustomChooser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * An oscilloscope that can display a voltage trace.
 */
public class Oscilloscope implements IGraphicsContainer, ISignalConsumer {

    /** Resource bundle for this class. */
    private static ResourceBundle resources = ResourceBundleFactory
            .getResourceBundle("velsato.ise.core.desktop.probe");

    /** Color definitions. */
    private static final Color gridColor = Display.getDefault()
            .getSystemColor(SWT.COLOR_GRAY);

    /** Color definitions. */
    private static final Color backgroundColor = Display.getDefault()
            .getSystemColor(SWT.COLOR_BLACK);

    /** Color definitions. */
    private static final Color traceColor = Display.getDefault()
            .getSystemColor(SWT.COLOR_CYAN);

    /** Labels of the timebase knob. */
    private static final String[] timebaseLabels = { "1 \u00b5s", "2 \u00b5s",
            "5 \u00b5s", "10 \u00b5s", "20 \u00b5s", "50 \u00b5s",
            "100 \u00b5s", "200 \u00b5s", "500 \u00b5s", "1 ms", "2 ms",
            "5 ms", "10 ms", "20 ms", "50 ms", "100 ms" };

    /** Values of the timebase knob. */
    private static final long[] timebaseValues = { 1000L, 2000L, 5000L, 10000L,
            20000L, 50000L, 100000L, 200000L, 500000L, 1000000L, 2000000L,
            5000000L, 10000000L, 20000000L, 50000000L, 100000000L };

    /** Labels of the voltage knob. */
    private static final String[] voltageLabels = { "500 mV", "1 V", "2 V",
            "5 V", "10 V" };

    /** Values of the voltage knob. */
    private static final float[] voltageValues = { 5, 10, 20, 50, 100 };

    /** The oscilloscope screen image. */
    private Image screenImage;

    /** The Canvas. */
    private Canvas canvas;

    /** The timebase knob. */
    private CustomChooser timebaseChooser;

    /** The signal to be displayed on the screen. */
    private ISignal signal;

    /** The voltage knob. */
    private CustomChooser voltageChooser;

    /** The workspace properties. */
    private Properties properties;

    /** The background image. */
    private Image backgroundImage;

    /** The control panel. */
    private Composite panel;

    /** The expanded property. */
    private boolean expanded = false;

    /** Index of the currently selected value of the timebase knob. */
    private int timebaseIndex;

    /** The current timebase. */
    private long timebase = timebaseValues[timebaseIndex];

    /** Index of the currently selected value of the voltage knob. */
    private int voltageIndex;

    /** The current voltage scale. */
    private float voltageScale = voltageValues[voltageIndex];

    /** Creates a new oscilloscope container. */
    public Oscilloscope() {

    }

    /**
     * Invoked to signal errors.
     * 
     * @param message the error message
     * @see ISignalConsumer#consumeError(NetStateMessage)
     */
    public void consumeError(final NetStateMessage message) {
        // Cleared first so that a later knob change does not redraw the trace this error replaced;
        // redrawSignal returns early on a null signal.
        this.signal = null;
        // if this oscilloscope view is visible, redraw the screen
        if (this.screenImage == null || this.screenImage.isDisposed()) {
            return;
        }
        // The error screen is the bare grid with a cross from corner to corner of the grid;
        // drawCross repaints the background itself.
        GC gc = new GC(this.screenImage);
        gc.drawImage(backgroundImage, 0, 0);
        drawCross(gc);
        gc.dispose();
        // Painting into screenImage alone shows nothing; the canvas copies it only on its next
        // paint.
        refresh();
    }

    /**
     * Consumes the signal.
     * 
     * @param signal the signal
     * @see ISignalConsumer#consumeSignal(ISignal)
     */
    public void consumeSignal(final ISignal signal) {
        // Kept even while there is no screen, so that redrawSignal can draw it again after a knob
        // change.
        this.signal = signal;
        // if this oscilloscope view is visible, redraw the screen
        if (this.screenImage == null || this.screenImage.isDisposed()) {
            return;
        }
        try {
            // Drawing goes into the off-screen image, not the canvas; the paint listener copies
            // the finished image in one drawImage.
            GC gc = new GC(this.screenImage);
            gc.drawImage(backgroundImage, 0, 0);
            this.drawSignal(signal, gc);
            gc.dispose();
            this.refresh();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Creates the background image.
     * 
     * @return the background image
     */
    private Image createBackgroundImage() {
        // 147 x 122 matches the canvas size; the grid fills x 3..143 and y 3..103, and the knob
        // labels sit below it at y 107.
        Image image = new Image(Display.getDefault(), 147, 122);
        GC gc = new GC(image);
        // fill the background image
        gc.setBackground(backgroundColor);
        gc.fillRectangle(image.getBounds());
        // draw the grid
        drawGrid(gc);
        // dispose the GC
        gc.dispose();
        // return the background image
        return image;
    }

    /**
     * Creates the controls.
     * 
     * @param parent the composite to be used as a parent
     * @return the display widget
     */
    private Composite createControls(final Composite parent) {
        // create control panel
        Composite controls = new Composite(parent, SWT.BORDER);
        // Two columns give one row per knob: label, then chooser.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        controls.setLayout(layout);
        // create layout data for labels
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        // create timebase control
        Label label = new Label(controls, SWT.NONE);
        label.setLayoutData(data);
        label.setText(resources.getString("scope.timebase") + ":");
        timebaseChooser = new CustomChooser(controls, SWT.NONE);
        for (int i = 0; i < timebaseLabels.length; i++) {
            timebaseChooser.add(timebaseLabels[i]);
        }
        // The chooser starts at the index read in setWorkspaceProperties, so properties must be
        // set before getContents for the stored position to show.
        timebaseChooser.setSelectedIndex(timebaseIndex);
        timebaseChooser.addSelectionListener(new SelectionAdapter() {
            @Override
            public final void widgetSelected(final SelectionEvent event) {
                // The index is stored before the timebase is looked up and before the redraw,
                // which reads both the timebase and the label at timebaseIndex.
                timebaseIndex = timebaseChooser.getSelectionIndex();
                // properties must already be set by setWorkspaceProperties, or this throws
                // NullPointerException.
                properties.putInt("timebase", timebaseIndex);
                timebase = timebaseValues[timebaseIndex];
                redrawSignal();
            }
        });
        // create voltage control
        label = new Label(controls, SWT.NONE);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setText(resources.getString("scope.voltage") + ":");
        voltageChooser = new CustomChooser(controls, SWT.NONE);
        for (int i = 0; i < voltageLabels.length; i++) {
            voltageChooser.add(voltageLabels[i]);
        }
        voltageChooser.setSelectedIndex(voltageIndex);
        voltageChooser.addSelectionListener(new SelectionAdapter() {
            @Override
            public final void widgetSelected(final SelectionEvent event) {
                voltageIndex = voltageChooser.getSelectionIndex();
                properties.putInt("voltage", voltageIndex);
                voltageScale = voltageValues[voltageIndex];
                redrawSignal();
            }
        });
        // create the close command
        GridData gdata = new GridData();
        gdata.horizontalAlignment = SWT.RIGHT;
        gdata.horizontalSpan = 2;
        CLabel closeLabel = new CLabel(controls, SWT.SHADOW_OUT);
        // The label does not own this font; the dispose listener below releases it together with
        // the label.
        final Font font = new Font(Display.getDefault(), "Arial",
                8, SWT.NONE);
        closeLabel.setFont(font);
        closeLabel.setText(resources.getString("close"));
        closeLabel.setLayoutData(gdata);
        closeLabel.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(final DisposeEvent event) {
                font.dispose();
            }
        });
        // add a mouse listener to react to close command
        closeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseDown(final MouseEvent event) {
                // hide the control panel
                expanded = false;
                // Panel and canvas overlap in a composite without layout, so sinking the panel
                // hides it; expanded must change with it so the next canvas click shows it again.
                panel.moveBelow(canvas);
            }
        });
        // pack the composite
        controls.pack();
        // return the composite
        return controls;
    }

    /**
     * Disposes the component.
     */
    public void dispose() {
        // Indices, not values, are stored; setWorkspaceProperties reads them back under the same
        // keys.
        this.properties.putInt("timebase", this.timebaseIndex);
        this.properties.putInt("voltage", this.voltageIndex);
        this.backgroundImage.dispose();
        this.screenImage.dispose();
    }

    /**
     * Draws a cross.
     * 
     * @param gc the GC on which to draw the cross
     */
    private void drawCross(final GC gc) {
        // fill the image with the background image
        gc.drawImage(backgroundImage, 0, 0);
        gc.setForeground(traceColor);
        // draw the cross
        gc.drawLine(3, 3, 143, 103);
        gc.drawLine(3, 103, 143, 3);
    }

    /**
     * Draws the grid.
     * 
     * @param gc the GC on which to draw the grid
     */
    private static void drawGrid(final GC gc) {
        // draw the grid
        gc.setForeground(gridColor);
        // draw vertical lines
        for (int i = 0; i <= 140; i += 14) {
            // 11 lines every 14 px give 10 divisions across the 140 px width.
            gc.drawLine(3 + i, 3, 3 + i, 103);
        }
        // draw horizontal lines
        for (int i = 0; i <= 100; i += 10) {
            // 11 lines every 10 px give 10 divisions over the 100 px height.
            gc.drawLine(3, 3 + i, 143, 3 + i);
        }
        // draw marks on the x-axis
        for (int i = 0; i <= 140; i += 7) {
            // Ticks every 7 px, half a division, across the centre line y = 53, 2 px either side.
            gc.drawLine(3 + i, 51, 3 + i, 55);
        }
        // draw marks on the y-axis
        for (int i = 0; i <= 100; i += 5) {
            // Ticks every 5 px, half a division, across the centre line x = 73.
            gc.drawLine(71, 3 + i, 75, 3 + i);
        }
    }

    /**
     * Draws the labels of the knobs.
     * 
     * @param gc the GC on which to draw the labels
     */
    private void drawLabels(final GC gc) {
        // Swapped colours draw each label as dark text on a cyan box sized to the text.
        gc.setBackground(traceColor);
        gc.setForeground(backgroundColor);
        // draw the label of the timebase knob
        String timebaseLabel = timebaseLabels[this.timebaseIndex];
        Point p = gc.stringExtent(timebaseLabel);
        gc.fillRectangle(3, 107, p.x, p.y);
        gc.drawString(timebaseLabel, 3, 107);
        // draw the label of the voltage knob
        String voltageLabel = voltageLabels[this.voltageIndex];
        p = gc.stringExtent(voltageLabel);
        // The voltage label starts at x 73, the horizontal centre of the grid.
        gc.fillRectangle(73, 107, p.x, p.y);
        gc.drawString(voltageLabel, 73, 107);
    }

    /**
     * Draws a signal on a GC of an image.
     * 
     * @param signal the signal
     * @param gc the GC on which to draw the signal
     */
    private void drawSignal(final ISignal signal, final GC gc) {
        // fill the image with the background image
        gc.drawImage(backgroundImage, 0, 0);
        // draw the signal trace
        gc.setLineWidth(2);
        gc.setForeground(traceColor);
        // A signal of any other type leaves only the grid and the labels.
        if (signal instanceof AbstractContinuousSignal) {
            AbstractContinuousSignal sig = (AbstractContinuousSignal) signal;
            gc.drawPolyline(this.computeContinuousPoints(sig));
        } else if (signal instanceof AbstractDiscreteSignal) {
            AbstractDiscreteSignal sig = (AbstractDiscreteSignal) signal;
            gc.drawPolyline(this.computeDiscretePoints(sig));
        }
        // draw the labels
        this.drawLabels(gc);
    }

    /**
     * Computes the voltage trace of a continuous signal.
     * 
     * @param signal the continuous signal
     * @return a polyline that represents the voltage trace
     */
    private int[] computeContinuousPoints(
            final AbstractContinuousSignal signal) {
        // create an int array for storing the x and y coordinates of the
        // polyline
        int[] points = new int[280];
        // compute the step time
        long dt = this.timebase * 10 / 140;
        // compute the voltage scale
        float scale = 100f / this.voltageScale;
        // compute the polyline points
        if (signal != null) {
            // 140 samples, one per pixel column. dt = timebase * 10 / 140 spreads 10 divisions
            // over them; the values are the label times in nanoseconds, so "100 µs" (100000) gives
            // dt 7142, about 1 ms in all. With a null signal every point stays (0,0).
            for (int i = 0; i < 140; i++) {
                // Sampled from time 0; the discrete variant starts at the signal's timestamp
                // instead.
                float voltage = signal.getVoltage(i * dt);
                points[2 * i] = 3 + i + 1;
                // scale = 100 / voltageScale px per volt: "1 V" stores 10, giving 10 px per volt,
                // one division. 0 V lands at y 102, just above the bottom grid line, and x runs
                // 4..143.
                points[2 * i + 1] = 3 + 100 - (int) (voltage * scale) - 1;
            }
        }
        // return the array
        return points;
    }

    /**
     * Computes the voltage trace of a discrete signal.
     * 
     * @param signal the discrete signal
     * @return a polyline that represents the voltage trace
     */
    private int[] computeDiscretePoints(final AbstractDiscreteSignal signal) {
        // create an int array for storing the x and y coordinates of the
        // polyline
        int[] points = new int[280];
        // compute the step time
        long dt = this.timebase * 10 / 140;
        // get the timestamp of the signal
        long ts = signal.getTimestamp();
        // compute the voltage scale
        float scale = 100f / this.voltageScale;
        // compute the polyline points
        if (signal != null) {
            for (int i = 0; i < 140; i++) {
                // Offsetting by the timestamp starts the window at the signal's own time rather
                // than at 0.
                float voltage = signal.getVoltage(i * dt + ts);
                points[2 * i] = 3 + i + 1;
                points[2 * i + 1] = 3 + 100 - (int) (voltage * scale) - 1;
            }
        }
        // return the array
        return points;
    }

    /**
     * Returns the contents of this container.
     * 
     * @param parent the parent
     * @return the contents of this container
     */
    public Control getContents(final Composite parent) {
        // create two background images
        this.backgroundImage = createBackgroundImage();
        // backgroundImage keeps the bare grid for every repaint; screenImage receives the trace
        // and is the only image the paint listener copies.
        this.screenImage = createBackgroundImage();
        // create the composite to be returned
        Composite contents = new Composite(parent, SWT.NONE);
        // create the canvas for drawing the oscilloscope screen
        this.canvas = new Canvas(contents, SWT.NO_BACKGROUND);
        // With the 1 px offset the 147 x 122 canvas fits inside the 149 x 124 that getSize
        // reports.
        this.canvas.setLocation(1, 1);
        this.canvas.setSize(147, 122);
        this.canvas.setCursor(Display.getDefault().getSystemCursor(
                SWT.CURSOR_HAND));
        // add a PaintListener to paint the oscilloscope screen
        this.canvas.addPaintListener(new PaintListener() {
            // The image covers the whole canvas, so with SWT.NO_BACKGROUND nothing needs erasing
            // first.
            public final void paintControl(final PaintEvent pe) {
                if (screenImage == null || screenImage.isDisposed()) {
                    return;
                }
                pe.gc.drawImage(screenImage, 0, 0);
            }
        });
        // create the control panel
        this.panel = createControls(contents);
        this.panel.setLocation(5, 10);
        // Z-order alone decides whether the overlapping panel is visible; it starts hidden below
        // the canvas.
        this.panel.moveBelow(this.canvas);
        // add a MouseListener to show and hide the control panel
        this.canvas.addMouseListener(new MouseAdapter() {
            @Override
            public final void mouseDown(final MouseEvent event) {
                // change the expanded property
                if (expanded) {
                    // hide the control panel
                    expanded = false;
                    panel.moveBelow(canvas);
                } else {
                    // show the control panel
                    expanded = true;
                    // Raising the panel above the canvas shows it; the close label lowers it
                    // again.
                    panel.moveAbove(canvas);
                }
            }
        });
        // return the composite
        return contents;
    }

    /**
     * Returns the name of this container.
     * 
     * @return the name of this container
     */
    public String getName() {
        return "Scope";
    }

    /**
     * Returns the size of the oscilloscope.
     * 
     * @return the size
     * @see IGraphicsContainer#getSize()
     */
    public Point getSize() {
        // The 147 x 122 canvas plus a 1 px margin on each side.
        return new Point(149, 124);
    }

    /**
     * Initializes the container.
     */
    public void init() {
    }

    /**
     * Refreshes the screen.
     */
    private void refresh() {
        // The redraw runs later on the UI thread; the canvas may be disposed by then, hence the
        // check.
        Display.getDefault().asyncExec(new Runnable() {
            public final void run() {
                if (Oscilloscope.this.canvas != null
                        && !Oscilloscope.this.canvas.isDisposed()) {
                    // redraw the canvas
                    Oscilloscope.this.canvas.redraw();
                }
            }
        });
    }

    /**
     * Redraws the signal if it is visible.
     */
    private void redrawSignal() {
        // if this oscilloscope view is visible, redraw the screen
        if (this.signal == null || this.screenImage == null
                || this.screenImage.isDisposed()) {
            return;
        }
        try {
            GC gc = new GC(this.screenImage);
            // drawSignal repaints the grid first, which erases the previous trace.
            this.drawSignal(this.signal, gc);
            gc.dispose();
            this.refresh();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Sets the workspace properties.
     * 
     * @param properties the workspace properties
     * @see IGraphicsContainer#setWorkspaceProperties(Properties)
     */
    public void setWorkspaceProperties(final Properties properties) {
        // save the property object
        this.properties = properties;
        // get the timebase and the voltage scale indices
        this.timebaseIndex = this.properties.getInt("timebase", 6);
        // Default index 6 is "100 µs" and voltage default 1 is "1 V"; until this runs both indices
        // are 0. A stored index outside the arrays throws ArrayIndexOutOfBoundsException.
        this.timebase = timebaseValues[this.timebaseIndex];
        this.voltageIndex = this.properties.getInt("voltage", 1);
        this.voltageScale = voltageValues[this.voltageIndex];
    }
}
