/*
 * A view entity on the signal network that keeps the most recent signal, received or sent, for
 * callers of getCurrentSignal. It has no properties, no setup or teardown, and no widget. Sending
 * goes through the inherited m_net, and a signal is dropped when no net is attached.
 */
package velsato.ise.framework.comm.i2c;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class I2C_Clock extends AbstractViewEntity
        implements ISignalReceiver, ISignalSender {

    /**
     * Null until the first signal arrives or is sent; each later signal overwrites it.
     */
    private ISignal signal = null;

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.entity.view.AbstractViewEntity#init()
     */
    public void init() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.ise.framework.entity.view.AbstractViewEntity#dispose()
     */
    public void dispose() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.entity.view.AbstractViewEntity#setProperty(
     * java.lang.String, java.lang.String)
     */
    public void setProperty(String id, String value) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.entity.view.AbstractViewEntity#getContents(
     * org.eclipse.swt.widgets.Composite)
     */
    public Control getContents(Composite parent) {
        // No SWT control is built for this entity.
        return null;
    }

    public I2C_Clock() {
        super("I2C Clock Channel");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.net.ISignalReceiver#receiveSignal(velsato
     * .ise.framework.signal.ISignal)
     */
    public void receiveSignal(ISignal signal) {
        // Stores whatever arrives, including null, without checking its type and without replying.
        this.signal = signal;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.net.ISignalReceiver#receiveError(velsato
     * .ise.framework.net.NetStateMessage)
     */
    public void receiveError(NetStateMessage ae) {

    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.net.ISignalSender#sendSignal(velsato.ise
     * .framework.signal.ISignal)
     */
    public void sendSignal(ISignal signal) {
        // Without a net the signal is neither sent nor recorded, so getCurrentSignal keeps its
        // previous value.
        if (m_net != null) {
            this.signal = signal;
            m_net.sendSignal(signal, this);
        }
    }

    /**
     * @return the signal
     */
    public ISignal getCurrentSignal() {
        return signal;
    }

}
