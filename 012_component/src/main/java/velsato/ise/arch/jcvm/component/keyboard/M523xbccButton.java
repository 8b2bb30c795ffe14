/*
 * Shows a 14x14 clickable button image on a canvas and reports it as a digital signal to one
 * consumer: pressing the mouse sends a sample with value 255 and releasing sends 0, both with
 * amplitude 5 and offset 0 and stamped with the stop-watch time. setSignalConsumer has to be
 * called before the first click, and getContents before dispose, since both paths dereference
 * fields set there.
 */
package velsato.ise.arch.jcvm.component.keyboard;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.graphics.ISignalProducer;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.time.StopWatch;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * M523xBCC Button.
 */
public class M523xbccButton implements IGraphicsContainer, ISignalProducer {

    private static ImageLoader imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.ise.arch.jcvm.component.keyboard");
	
	private static final float AMPLITUDE = 5;
	
	private static final float OFFSET = 0;

    private static final String IMAGEFILE = "m523xbccButton.jpg";

    /**
     * The single receiver of the button's signals; a later setSignalConsumer call replaces it.
     */
    private ISignalConsumer m_consumer;

    private Image m_image;

    private Canvas m_canvas;

	/**
	 * @see IWorkspaceEntity#dispose()
	 */
	public void dispose() {
        m_canvas.dispose();
	}

    public Control getContents(Composite parent) {
        // Each call makes a new canvas and overwrites m_canvas, so dispose reaches only the most
        // recent one.
        m_canvas = new Canvas(parent, SWT.NO_BACKGROUND);
        // load to memory
        m_image = imageLoader.getImage(IMAGEFILE);
        // set cursor
        m_canvas.setCursor(Display.getDefault()
                .getSystemCursor(SWT.CURSOR_HAND));
        // add paint listener
        m_canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                // When the image failed to load or has been disposed, nothing is drawn, and
                // NO_BACKGROUND leaves the area unpainted.
                if (m_image != null) {
                    if (!m_image.isDisposed()) {
                        e.gc.drawImage(m_image, 0, 0);
                    }
                }
            }
        });
        m_canvas.addMouseListener(new MouseAdapter() {
			
        	public void mouseDown(MouseEvent mouseEvent) {
				// The press sample carries 255 and the release sample 0, and each is handed
				// straight to the consumer from the mouse handler.
				DigitalSignal signal = new DigitalSignal(StopWatch.getElapsedTime(), AMPLITUDE, OFFSET, 255);
				m_consumer.consumeSignal(signal);
			}
        	
        	public void mouseUp(MouseEvent mouseEvent) {
				DigitalSignal signal = new DigitalSignal(StopWatch.getElapsedTime(), AMPLITUDE, OFFSET, 0);
				m_consumer.consumeSignal(signal);
			}
        });
        return m_canvas;
    }

    public String getName() {
        return "M523xBCC Button";
    }

	public Point getSize() {
		// Fixed size reported to the container whatever the loaded image's dimensions; a new Point
		// is returned on each call.
		return new Point(14, 14);
	}

	/**
	 * @see IWorkspaceEntity#init()
	 */
	public void init() {
        // do nothing
	}

	public void setSignalConsumer(ISignalConsumer consumer) {
		m_consumer = consumer;
	}

	public void setWorkspaceProperties(Properties properties) {
		// do nothing
	}

}
