/*
 * Shows an LED on an SWT canvas whose brightness follows the duty cycle of incoming square-wave
 * signals. getContents creates the canvas, loads the on and off image data and makes an off-screen
 * buffer. consumeSignal then repaints that buffer by blending the two images and asks the canvas
 * to redraw, and the paint listener copies the buffer to the screen. Signals that arrive before
 * getContents only update the stored brightness, because drawing needs the buffer. Disposing the
 * canvas also frees the buffer.
 */
package velsato.ise.arch.jcvm.component.led;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.SquareWaveSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class Stamp_ControlLED
    implements IGraphicsContainer, ISignalConsumer {

    private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.arch.jcvm.component.led");

    private static final String IMAGE_LED_OFF = "stamp_controlLED_off.png";
    private static final String IMAGE_LED_ON = "stamp_controlLED_on.png";

    private Image m_buffer;
    private Canvas m_canvas;
    private ImageData m_imageData_off;
    private ImageData m_imageData_on;
    /**
     * Starts at -1 so that the first signal with a duty cycle between 0 and 1 counts as a change
     * and triggers a draw.
     */
    private float m_brightness = -1.0F;

//------------------------------------------------------------------
//  Interface ISignalConsumer
//------------------------------------------------------------------

    public void consumeError(NetStateMessage error) {
        //no error signals are to be received
    }

    public void consumeSignal(ISignal signal) {
        if (signal instanceof SquareWaveSignal) {
            SquareWaveSignal squareWaveSignal = (SquareWaveSignal)signal;
            // Redraws only when the duty cycle changes; any other signal type is ignored.
            if (squareWaveSignal.getDutyCycle() != m_brightness) {
                m_brightness = ((SquareWaveSignal)signal).getDutyCycle();
                try {
                    // Scales the duty cycle to an alpha from 0 to 255, e.g. 0.25 gives (int)63.75
                    // = 63. Drawing exceptions are swallowed, so the new brightness is kept even
                    // if painting fails.
                    drawLED((int)(255 * m_brightness));
                }
                catch (Exception exc) {
                }
            }
        }
    }

//------------------------------------------------------------------
//  Interface IGraphicsContainer
//------------------------------------------------------------------

    public void dispose() {
        // The guard lets dispose run before getContents or more than once without error.
        if ((m_canvas != null) && (!m_canvas.isDisposed())) {
            m_canvas.dispose();
        }
    }

    /**
     * Blends both LED images into the buffer: e.g. value 63 draws the on image opaque, then the
     * off image at alpha 63 on top. Does nothing until getContents() has created the buffer.
     */
    private void drawLED(int value)
        throws Exception {
        if ((m_buffer != null) && (!m_buffer.isDisposed())) {
           GC gc = new GC(m_buffer);
           // The image data objects are reused on every draw, so both alphas are set again each
           // time rather than keeping the previous value.
           m_imageData_on.alpha = 255;
           Image image_on = new Image(Display.getDefault(), m_imageData_on);
           gc.drawImage(image_on, 0, 0);
           m_imageData_off.alpha = value;
           Image image_off = new Image(Display.getDefault(), m_imageData_off);
           gc.drawImage(image_off, 0, 0);
           image_on.dispose();
           image_off.dispose();
           gc.dispose();
           // The repaint is posted to the display thread with asyncExec. The canvas is checked
           // again inside the runnable because it may be disposed before the runnable runs.
           Display.getDefault().asyncExec(new Runnable() {
               public void run() {
                   if ((m_canvas != null) && (!m_canvas.isDisposed())) {
                       m_canvas.redraw();
                   }
               }
           });
        }
    }

    public Control getContents(Composite parent) {
        m_canvas = new Canvas(parent, SWT.NO_BACKGROUND);
        m_imageData_off = imageLoader.getImageData(IMAGE_LED_OFF);
        m_imageData_on = imageLoader.getImageData(IMAGE_LED_ON);
        // The buffer starts as a copy of the off image, so the LED shows off until the first
        // signal arrives.
        m_buffer = new Image(Display.getDefault(), m_imageData_off);
        m_canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                try {
                    event.gc.drawImage(m_buffer, 0, 0);
                }
                catch (Exception exc) {
                }
            }
        });
        // After the buffer is disposed here, drawLED finds it disposed and does nothing.
        m_canvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                m_buffer.dispose();
            }
        });
        return m_canvas;
    }

    public String getName() {
        return "Power LED";
    }

    public Point getSize() {
        // Fixed at 20 by 20 pixels, independent of the loaded image size.
        return new Point(20, 20);
    }

    public void init() {
    }

    public void setWorkspaceProperties(Properties properties) {
    }
}
