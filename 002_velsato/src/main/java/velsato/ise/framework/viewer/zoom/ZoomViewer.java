package velsato.ise.framework.viewer.zoom;

import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.internal.TouchSignal;
import velsato.ise.framework.time.StopWatch;
import velsato.ise.framework.viewer.AbstractShellViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The ZoomViewer implements {@link AbstractShellViewer AbstractShellViewer}
 * and shows the display in one of the zoom levels.
 *
 */
public class ZoomViewer 
         extends AbstractShellViewer {
    
    /** The image loader for this plugin.
     */
    private static ImageLoader imageLoader = ImageLoaderFactory
                                  .getImageLoader("velsato.ise.framework.viewer.zoom");
    
    /** The keyboard interface to extend the mote viewer.
     */
    private IKeyboard keyboard;
    /** The touch panel interface to extend the mote viewer.
     */
    private ITouchPanel touchPanel;
    /**
     * The Display interface.
     */
    private IDisplay display;
    /** The display/touch panel canvas to be zoomed in or out.
     */
    private Canvas canvas;
    /** The current zoom amount.
     */
    private float zoom;
    /** The current icon to zoom out.
     */
    private Image zoomOutIcon;
    /** The current icon to zoom in.
     */
    private Image zoomInIcon;
    /** The zoom out button.
     */
    private ToolItem zoomOutItem;
    /** The zoom in button.
     */
    private ToolItem zoomInItem;
    /** The current zoom label located next to the zoom-in and zoom-out
     * button.
     */
    private CLabel zoomLabel;
    /** The array of possible zoom levels.
     */
    private float[] zoomLevels;
    /** The current index in the array of zoom levels.
     */
    private int zoomIndex;
    /**
     * The image to draw in.
     */
    private Image offscreenImage;
    /**
     * The height of the display.
     */
    private int displayHeight;
    /**
     * The width of the display.
     */
    private int displayWidth;
    /**
     * The height of the touch panel.
     */
    private int touchPanelHeight;
    /**
     * The width of the touch panel.
     */
    private int touchPanelWidth;
    
    
    /**
     * @param display The display to show.
     * @param keyboard The keyboard of the mote, may be null.
     * @param zoomLevels The possible zooming levels.
     * @param context the simulation context to provide editor specific values.
     */
    public ZoomViewer(IDisplay display, IKeyboard keyboard, float[] zoomLevels, SimulationContext context) {
        super("Zoom Viewer", context);
        this.zoomLevels = zoomLevels;
        this.display = display;
        displayWidth = display.getDisplayWidth();
        displayHeight = display.getDisplayHeight();
        // The offscreen image has the unzoomed display size, and the paint listener scales it by
        // zoom. It is freed in dispose.
        offscreenImage = new Image(Display.getDefault(), displayWidth, displayHeight);
        this.keyboard = keyboard;
        // The keyboard may be null, in which case no key listener is added.
        if (this.keyboard != null) {
            canvas.addKeyListener(this.keyboard.getKeyListener());
        }
        // Touch input is wired only when the display also implements ITouchPanel. Otherwise
        // touchPanel stays null and sendTouch does nothing.
        if (display instanceof ITouchPanel) {
            touchPanel = (ITouchPanel)display;
            touchPanelWidth = touchPanel.getTouchPanelWidth();
            touchPanelHeight = touchPanel.getTouchPanelHeight();
            canvas.addMouseListener(new MouseAdapter() {
                /**
                 * Listener method for mouse down events at the canvas.
                 * Only mouse-button 1 is used.
                 * 
                 * @param e the mouse event
                 */
                public final void mouseDown(MouseEvent e) {
                    // A press is sent only for button 1, while mouseUp sends a release for any
                    // button.
                    if (e.button == 1) {
                        sendTouch(e.x, e.y, 1, touchPanelWidth, touchPanelHeight);
                    }
                }
                /**
                 * Listener method for mouse up events at the canvas.
                 * 
                 * @param e the mouse event
                 */
                public final void mouseUp(MouseEvent e) {
                    sendTouch(e.x, e.y, 0, touchPanelWidth, touchPanelHeight);
                }
            });
            canvas.addMouseMoveListener(new MouseMoveListener () {
                /**
                 * Listener method for mouse move events at the canvas.
                 * Only mouse-button 1 is used.
                 * 
                 * @param e the mouse event
                 */
                public final void mouseMove(MouseEvent e) {
                    // Dragging with button 1 held sends further presses at the new positions.
                    if ((e.stateMask & SWT.BUTTON1) != 0){
                        sendTouch(e.x, e.y, 1, touchPanelWidth, touchPanelHeight);
                    }
                }
            });
        }
        // The window reopens only if the stored "open" property is true.
        if (m_properties.getBoolean("open", false)) {
            open();
        }
    }

/**
 * {@inheritDoc}
 */
    @Override
    public void dispose() {
        // A failure while freeing the image is ignored so that super.dispose always runs.
        try {
            offscreenImage.dispose();
        } catch (Throwable t) {
            
        }
        super.dispose();
    }
    
/**
 * {@inheritDoc}
 */
    @Override
    public Control createContents(Shell shell) {
        // Create the main panel.
        Composite panel = new Composite(shell, 0);

        // Create the canvas to draw on.
        canvas = new Canvas(panel, SWT.NO_BACKGROUND);
        // The canvas sits below the 25-pixel-high toolbar placed at 0,0.
        canvas.setLocation(0, 25);
        canvas.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));       
        // Register the paint listener.
        canvas.addPaintListener(new PaintListener() {
            public final void paintControl(PaintEvent e) {
                if (offscreenImage != null) {
                    int w = offscreenImage.getBounds().width;
                    int h = offscreenImage.getBounds().height;
                    // The unzoomed image is drawn scaled to w*zoom by h*zoom, truncated to int. A
                    // width of 128 at zoom 1.5 draws 192 pixels.
                    e.gc.drawImage(offscreenImage, 0, 0, w, h, 0, 0, (int)(w * zoom), (int)(h * zoom));
                }
            }
        });

        // Create and position the zooming bar.
        ToolBar zoomBar = new ToolBar(panel, SWT.HORIZONTAL);
        zoomBar.setBounds(0,0,100,25);

        // Create the zoom out button.
        zoomOutIcon = imageLoader.getImage("icon_zoom_out.png");
        zoomOutItem = new ToolItem(zoomBar, SWT.PUSH);
        zoomOutItem.setImage(zoomOutIcon);
        zoomOutItem.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                zoomOut();
            }
        }); 
        
        // Create the zoom status label.
        zoomLabel = new CLabel(zoomBar, SWT.RIGHT);
        
        ToolItem zoomLabelItem = new ToolItem(zoomBar, SWT.SEPARATOR);
        zoomLabelItem.setControl(zoomLabel);
        // The label is hosted by a separator item with a fixed width of 40.
        zoomLabelItem.setWidth(40);
        // Create the zoom in button.
        zoomInIcon = imageLoader.getImage("icon_zoom_in.png");
        zoomInItem = new ToolItem(zoomBar, SWT.PUSH);
        zoomInItem.setImage(zoomInIcon);
        zoomInItem.addSelectionListener(new SelectionAdapter() {
            public final void widgetSelected(SelectionEvent e) {
                zoomIn();
            }
        }); 
        
        
        // The icons are disposed together with the panel. The isDisposed checks prevent freeing an
        // icon twice.
        panel.addDisposeListener(new DisposeListener() {
            public final void widgetDisposed(DisposeEvent e) {
                if (zoomInIcon != null && !zoomInIcon.isDisposed()) {
                    zoomInIcon.dispose();
                }
                if (zoomOutIcon != null && !zoomOutIcon.isDisposed()) {
                    zoomOutIcon.dispose();
                }
            }
        });
        return panel;
    }
    
    /**
     * Returns the index of the specified zoom level in the array of zoom levels.
     * 
     * @param zoom The zoom level.
     * @return the index of <code>zoom</code> or zero if the <code>zoom</code> is not in the array
     */
    private int indexOf(float zoom) {
        // Exact float equality works here because applyZoom stores zoom as a Float string, which
        // Float.valueOf parses back to the same value. An unknown value falls back to index 0, the
        // first level.
        for (int i = 0; i < zoomLevels.length; i++) {
            if (zoomLevels[i] == zoom) {
                return i;
            }
        }
        return 0;
    }
/**
 * {@inheritDoc}
 */
    @Override
    public void open() {
        // "1" is used when no zoom is stored. If 1 is not in the array, the first level is used.
        zoomIndex = indexOf(Float.valueOf(m_properties.get("zoom", "1")).floatValue()); 
        // The buttons are disabled at the ends of the array. With a single level, both are
        // disabled.
        if (zoomIndex == 0) zoomOutItem.setEnabled(false);
        if (zoomIndex == zoomLevels.length - 1) zoomInItem.setEnabled(false);
        applyZoom(zoomIndex);
        super.open();
    }
    
    /**
     * Generates a TouchSignal and sends it to the touch panel.
     * 
     * @param x the x position in pixel.
     * @param y the y position in pixel.
     * @param value the touch state, 1 when pressed, 0 when released.
     * @param width the width of the touch panel.
     * @param height the height of the touch panel.
     */
    private void sendTouch(int x, int y, int value, int width, int height) {
        if (touchPanel != null) {
            // Converts canvas pixels to a fraction of the touch panel size. For example, x 150 at
            // zoom 1.5 with width 128 gives 100 / 128, about 0.78.
            float panelX = x / zoom / width;
            float panelY = y / zoom / height;
            TouchSignal signal = new TouchSignal(StopWatch.getElapsedTime(),
                                                 panelX,
                                                 panelY,
                                                 value);
            touchPanel.sendSignal(signal);
        }
    }
    
    /**
     * Sets a new zoom state.
     * 
     * @param zoomIndex The index of the new zoom level in the
     *                  array of zoom levels.
     */
    private void applyZoom(int zoomIndex) {
        // The zoom is stored as a property so that the next open restores it.
        this.zoom = zoomLevels[zoomIndex];
        m_properties.put("zoom", zoom + "");
        // The canvas takes the zoomed display size, then the contents and the shell are packed so
        // the window follows it.
        canvas.setSize((int)(zoom * displayWidth),
                       (int)(zoom * displayHeight));
        m_contents.pack();
        m_shell.pack(); 
        // The percentage is truncated, so 1.5 shows "150%" and 0.333 shows "33%".
        zoomLabel.setText((int)(100.0f * zoom) + "%");
    }
    
/**
 * {@inheritDoc}
 */
    @Override
    public void update() {
        if (display != null && display.getDisplayContent() != null
            && !(display.getDisplayContent().isDisposed())
            && offscreenImage != null && !offscreenImage.isDisposed()) {
            // The display content is copied into this viewer's own image, which is what painting
            // uses. The copy is skipped when either image is missing or disposed.
            GC gc = new GC(offscreenImage);
            gc.drawImage(display.getDisplayContent(), 0, 0);
            gc.dispose();
        }
        // The redraw is posted with asyncExec, which runs it on the SWT UI thread. The canvas
        // check covers a viewer closed before the runnable runs.
        Display.getDefault().asyncExec(new Runnable() {
            public final void run() {
                if (canvas != null && !canvas.isDisposed()) {
                    canvas.redraw();
                }
            }
        });
    }
    
    /**
     * Sets the zoom level one step smaller.
     */
    private void zoomOut(){
        // There is no bounds check here. The index stays in range only because the zoom-out item
        // is disabled at index 0.
        zoomIndex--;
        if (zoomIndex == 0) zoomOutItem.setEnabled(false);
        zoomInItem.setEnabled(true);
        applyZoom(zoomIndex);
    }
    
    /**
     * Sets the zoom level one step larger.
     */
    private void zoomIn(){
        // There is no bounds check here. The index stays in range only because the zoom-in item is
        // disabled at the last index.
        zoomIndex++;
        if (zoomIndex == zoomLevels.length - 1) zoomInItem.setEnabled(false);
        zoomOutItem.setEnabled(true);
        applyZoom(zoomIndex);
    }
}
