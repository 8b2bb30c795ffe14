/*
 * Bridges I2C request signals from the network to an attached II2C_Device. Requests carrying this
 * slave's address go to the device. Those asking for bytes have the device's response sent back
 * through the net; the rest are handed to the device to process. The address comes from the
 * ADDRESS property and the device from setI2CDevice, and until a device is set all incoming
 * signals are ignored.
 */
package velsato.ise.framework.comm.i2c;

import velsato.ise.framework.entity.view.AbstractViewEntity;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.ISignalSender;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.framework.signal.i2c.I2CRequestSignal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class I2C_Slave extends AbstractViewEntity
        implements ISignalReceiver, ISignalSender {

    private II2C_Device i2cDevice;

    /**
     * Defaults to 0, so a slave whose ADDRESS is never set answers requests for address 0.
     */
    private int address = 0;

    private ISignal currentSignal = null;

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
        if (id.equals("ADDRESS")) {
            // Parsed as a decimal integer; a non-numeric value throws NumberFormatException and
            // leaves the old address in place.
            address = Integer.valueOf(value).intValue();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.entity.view.AbstractViewEntity#getContents(
     * org.eclipse.swt.widgets.Composite)
     */
    public Control getContents(Composite parent) {
        return null;
    }

    public I2C_Slave() {
        super("I2C - Data Slave");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * velsato.ise.framework.net.ISignalReceiver#receiveSignal(velsato
     * .ise.framework.signal.ISignal)
     */
    public void receiveSignal(ISignal signal) {
        // Null signals and signals that are not I2CRequestSignal are dropped, as is everything
        // that arrives before a device is attached.
        if (i2cDevice != null && signal != null) {
            if (signal instanceof I2CRequestSignal) {
                I2CRequestSignal request = (I2CRequestSignal) signal;
                // A request for more than zero bytes needs an answer from respond; a count of zero
                // or less goes to process, and nothing is sent back.
                if (request.getRequestedBytes() > 0) {
                    if (request.getAddress() == address) {
                        sendSignal(i2cDevice.respond(request));
                    }
                } else {
                    if (request.getAddress() == address) {
                        i2cDevice.process(request);
                    }
                }
            }
        }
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
        if (m_net != null) {
            // Records the outgoing response only when it is actually sent, so getCurrentSignal
            // shows the last reply rather than the last request.
            currentSignal = signal;
            m_net.sendSignal(signal, this);
        }
    }

    public void setI2CDevice(II2C_Device device) {
        i2cDevice = device;
    }

    /**
     * @return the signal
     */
    public ISignal getCurrentSignal() {
        return currentSignal;
    }

}
