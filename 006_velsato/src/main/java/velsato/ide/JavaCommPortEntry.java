package velsato.ide;

import velsato.editor.ValidationException;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * I represent a communication port; essentially I consist of a
 * CommPortIdentifier.
 */
public final class JavaCommPortEntry implements PortIdentifier {
    private static final LogRegistry	log	= LogRegistry.getLogger("velsato.framework.comm");

    /**
     * Wraps one javax.comm CommPortIdentifier; public code obtains instances only through
     * listPorts.
     */
    private CommPortIdentifier			identifier;

    private JavaCommPortEntry() {/* nothing to do */}

    private JavaCommPortEntry(CommPortIdentifier identifier) {
        this.identifier = identifier;
    }

    public final String getName() {
        return identifier.getName();
    }

    /**
     * Creates a new list with all available communication ports.
     */
    public static Enumeration listPorts() {
        // Copies the identifiers into a Vector, so the returned enumeration is a snapshot taken at
        // this call.
        boolean traceMessages = log.isEnabled();
        Enumeration portIDs = CommPortIdentifier.getPortIdentifiers();
        Vector al = new Vector();
        if (portIDs != null) {
            while (portIDs.hasMoreElements()) {
                JavaCommPortEntry entry = new JavaCommPortEntry(
                        (CommPortIdentifier) portIDs.nextElement());
                al.add(entry);
                if (traceMessages) {
                    log.info("found " + entry.getName());
                }
            }
        }
        return al.elements();
    }

    public final int getPortType() {
        // Port type as defined by CommPortIdentifier, e.g. PORT_SERIAL.
        return identifier.getPortType();
    }

    /**
     * See whether this port is currently occupied by some client.
     */
    public final synchronized boolean isCurrentlyOwned() {
        // True while any owner, this application included, holds the port.
        return identifier.isCurrentlyOwned();
    }

    /**
     * @return a Connection over this port.
     */
    public final synchronized Connection open( final String appname, int delay ) throws ValidationException {
        // delay is the open timeout in milliseconds; any failure, such as the port being in use,
        // becomes a ValidationException carrying only the message.
        try {
            CommPort port = identifier.open(appname, delay);
            // Serial ports get SerialPortWrapper, every other port type CommPortConnection.
            if (port instanceof SerialPort) { return new SerialPortWrapper((SerialPort) port); }
            return new CommPortConnection(port);
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        }
    }

}
