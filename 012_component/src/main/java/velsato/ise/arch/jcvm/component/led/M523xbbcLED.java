/*
 * Shows a single on/off LED as a small SWT canvas driven by incoming signals. consumeSignal turns
 * each signal into the m_on flag and queues a repaint on the display thread. The paint listener
 * made in getContents reads that flag to fill red or white. getContents must run before signals
 * show, since repaints are skipped while no canvas exists.
 */
package velsato.ise.arch.jcvm.component.led;

import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.graphics.ISignalConsumer;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.continuous.DigitalSignal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class M523xbbcLED implements IGraphicsContainer, ISignalConsumer {

    private static final Color COLOR_OFF = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
    private static final Color COLOR_ON = Display.getDefault().getSystemColor(SWT.COLOR_RED);

    private Canvas m_canvas;

    /**
     * Starts off; written by consumeSignal and read only by the paint listener.
     */
    private boolean m_on = false;

    public void consumeError(NetStateMessage error) {
        //no error signals are to be received
    }

    /**
     * A null signal switches the LED off. A DigitalSignal with state 0xff also means off and any
     * other state means on, so state 0x00 lights it. Other signal types leave m_on as it was but
     * still cause a repaint.
     */
    public void consumeSignal(ISignal signal) {
        if (signal == null) {
            m_on = false;
        }
        else {
            if (signal instanceof DigitalSignal) {
                DigitalSignal digital = (DigitalSignal)signal;
                if (digital.getState() == 0xff) {
                    m_on = false;
                }
                else {
                    m_on = true;
                }
            }
        }
        drawLED();
    }

    public void dispose() {
        m_canvas.dispose();
    }

    private void drawLED() {
        // The redraw is queued with asyncExec so it runs on the display thread; the check inside
        // skips it if the canvas was never created or is already disposed.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (m_canvas != null && !m_canvas.isDisposed()) {
                    m_canvas.redraw();
                }
            }
        });
    }

    public Control getContents(Composite parent) {

        m_canvas = new Canvas(parent, SWT.NO_BACKGROUND);

        m_canvas.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent event) {
                if (m_on) {
                    event.gc.setBackground(COLOR_ON);
                }
                else {
                    event.gc.setBackground(COLOR_OFF);
                }
                // Fills a 4 by 6 rounded rectangle at the origin, the same area that getSize
                // reports.
                event.gc.fillRoundRectangle(0, 0, 4, 6, 2, 2);
            }
        });
        return m_canvas;
    }

    public String getName() {
        return "LED";
    }

    public Point getSize() {
        return new Point(4, 6);
    }

    public void init() {
    }

    public void setWorkspaceProperties(Properties properties) {
    }
}
