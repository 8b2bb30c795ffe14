/*
 * Disposes the given PortListPanel when the widget it listens on is disposed; PortListPanel
 * registers it on its parent composite.
 */
package velsato.ide;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;


public final class DisposeHandler implements DisposeListener {
    public final PortListPanel panel;

    public DisposeHandler(PortListPanel newval) {
        panel = newval;
    }

    public final void widgetDisposed(DisposeEvent arg0) {
        panel.dispose();
    }
}
