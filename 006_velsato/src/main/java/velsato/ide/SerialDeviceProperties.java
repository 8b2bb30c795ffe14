/*
 * Reads and writes named properties of a Device over its port in a line-based exchange. Each call
 * checks the port, locks on it, opens the DeviceCommunicator, sends a 'p' command, reads one reply
 * line and closes the session again. setProperty checks the echoed reply and tells the registered
 * DeviceView listeners which key changed. getKeys lists the names from the device profile, not
 * from the device.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class SerialDeviceProperties implements ProjectConfig {

    private Device					device;
    private DeviceCommunicator	session;
    private TargetDevice					port;
    private List					listeners	= new ArrayList();

    public SerialDeviceProperties( Device d, SerialPortSettings settings ) {
        // port and session.connection start from the device's current port; ensurePort refreshes
        // both when that port is not a StreamConnection.
        device = d;
        port = d.getPort();
        session = new DeviceCommunicator(settings);
        session.connection = port;
    }

    public final void addListener( DeviceView l ) {
        listeners.add(l);
    }

    public final void removeListener( DeviceView l ) {
        listeners.remove(l);
    }

    private void firePropertyChanged( String value ) {
        NamedSourceEvent evt = new NamedSourceEvent(this, value);
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            DeviceView l = (DeviceView) i.next();
            l.propertyChanged(evt);
        }
    }

    public final Set getKeys() {
        return device.getProfile().getPropertyMap().keySet();
    }

    public final Device getDevice() {
        return device;
    }

    /**
     * The port is re-read from the device when the cached one is not a StreamConnection; only a
     * StreamConnection is accepted.
     */
    private void ensurePort() throws DeviceException {
        if (port instanceof StreamConnection) { return; }
        port = device.getPort();
        session.connection = port;
        if (port instanceof StreamConnection) { return; }
        throw new DeviceException("No port specified");
    }

    public final String getProperty( String key ) throws DeviceException {
        ensurePort();
        // Locking on the port object keeps two calls that share this port from interleaving their
        // open, command, reply and close steps.
        synchronized (port) {
            String value = null;
            try {

                session.open();
                session.sendCommand('p', key);
                value = session.readLine();

                session.close();
            } catch (DeviceException e) {
                // On a DeviceException the session is closed as well before the exception is
                // rethrown.
                session.close();
                throw e;
            }

            // result: key=value
            if (!value.equals("")) {
                // A reply of baud=9600 for key baud gives 9600. A reply without '=', starting with
                // '=', or naming another key counts as empty, and empty yields null, as does a
                // property whose value is empty.
                int pos = value.indexOf('=');
                if (pos <= 0) {
                    value = "";
                } else if (!value.substring(0, pos).equals(key)) {
                    value = "";
                } else {
                    value = value.substring(pos + 1);
                }
            }
            if (value.equals("")) {
                return null;
            }
            return value;
        }
    }

    public final void setProperty( String key, String value ) throws DeviceException {
        ensurePort();
        synchronized (port) {
            String result = null;
            try {

                session.open();
                session.sendCommand('p', key + "=" + value);
                result = session.readLine();

                // success? (value sent back to us?)
                if (!result.equals("")) {
                    // Any non-empty reply is acknowledged with the byte 'O' before closing, even
                    // one that the checks below then reject.
                    session.writeByte('O');

                }
                session.close();
            } catch (DeviceException e) {
                session.close();
                throw e;
            }

            if (result.equals("")) { throw new DeviceException("could not set property " + key); }

            //         result: key=value
            // without value, no change needed..
            int pos = result.indexOf('=');
            // A reply with no key part, such as one without '=', is taken as success without
            // notifying listeners.
            if (pos <= 0) { return; }
            if (!result.substring(0, pos).equals(key)) { throw new DeviceException("wrong property key: "
                + key); }
            String firstRead = result.substring(pos + 1);
            if (!firstRead.equals(value)) { throw new DeviceException("could not set property " + key + "="
                + value + ", result is " + firstRead); }
            // Listeners hear of the key only after the device echoes exactly the value sent, e.g.
            // "baud=9600" for setProperty("baud", "9600").
            firePropertyChanged(key);
        }
    }

}
