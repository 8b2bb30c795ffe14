/*
 * Draws a fixed power LED picture that does not react to signals. getContents loads the PNG
 * through the package image loader, paints it at the canvas origin and releases it when the canvas
 * is disposed. getSize reports a 60 by 70 pixel area.
 */
package velsato.ise.arch.jcvm.component.led;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class SmartDisplay_EVB_PowerLED implements IGraphicsContainer {

    private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.arch.jcvm.component.led");

    private Image m_image;

    public void dispose() {
        // Releases the image loaded by getContents, so getContents must have run first or m_image
        // is still null.
        m_image.dispose();
    }

    public Control getContents(Composite parent) {
        Canvas canvas = new Canvas(parent, SWT.NO_BACKGROUND);
        // Loaded again on each getContents call and kept in a field so that the paint and dispose
        // listeners use the same image.
        m_image = imageLoader.getImage("smartdisplay_EVB_powerLED.png");
        canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                event.gc.drawImage(m_image, 0, 0);
            }
        });
        canvas.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                m_image.dispose();
            }
        });
        return canvas;
    }

    public String getName() {
        return "Power LED";
    }

    public Point getSize() {
        return new Point(60, 70);
    }

    public void init() {
    }

    public void setWorkspaceProperties(Properties properties) {
    }
}
