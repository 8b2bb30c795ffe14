/*
 * Probes one communication port for a target device. It opens the connection, sends the byte 'i'
 * and reads a reply. If the reply parses as a profile identifier, it builds a device request and
 * passes it to the registered listeners. A failed first exchange is tried once more after
 * reconnecting, if the connection is still open. The port is closed whether or not a device
 * answered, and listeners hear only of devices that match the optional pattern.
 */
package velsato.ide;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.editor.VelsaToException2;
import velsato.util.profile.ProfileIdentifier;

/**
 * Utility class for scanning the communication ports for connected target devices and retrieve their type-information.
 *
 */
public final class DeviceScanner extends DeviceCommunicator {

    /**
     * Notified from the last one registered to the first.
     */
    private List                   listeners      = new Vector();
    /**
     * Port types that the scanner lists, filled once when the class loads.
     */
    public static final List       supportedTypes = new ArrayList();
    static {
        supportedTypes.add("RS232");
        supportedTypes.add("USB");
    }

    /** @see DeviceCommunicator */
    public DeviceScanner(int startByte, int brTag, int adrTag, int connectMessage, int connectJCTag) {
        super(startByte, brTag, adrTag, connectMessage, connectJCTag);
    }

    public static List getSupportedTypes() {
        return supportedTypes;
    }

    private static boolean isQuote(char c) {
        if (c == '"') return true;
        return false;
    }

    private static boolean isIdentifierChar(char c) {
        if (Character.isLetterOrDigit(c)) return true;
        // The accepted characters include '|' and space, so a reply can hold several parts
        // separated by '|'.
        if ("()+,-./:;<=>[]{|}_ ".indexOf(c) >= 0) return true;
        return false;
    }

    /** Try connecting to a given target using the current connection settings and scan for an answer. */
    public final void scanConnectedDevices(TargetDevice connection, DeviceRequest pattern) {
        boolean isDebug = logger.isEnabled();
        if (isDebug)
            logger.debug("getConnectedDevices(" + connection.getName() + ") - start");

        this.connection = connection;

        char answer = 0;
        ProfileIdentifier profile = null;

        try {
            if (isDebug) 
                logger.debug("Open device with " + settings.baudRate + "bps...");
            open();

            if (isDebug) 
                logger.debug("Waiting for device response...");
            // If the exchange fails on a connection that is no longer open, the error goes to the
            // outer handler. Otherwise the connection is reconnected and the exchange tried once
            // more, and a second failure also ends the scan.
            try {
                waitReady();
                writeByte('i');
                answer = (char) readByte();
            } catch (DeviceException e) {
                if (!this.connection.isOpen()) {
                    throw e;
                }
                this.connection.connect();
                waitReady();
                writeByte('i');
                answer = (char) readByte();
            }

            if (isDebug) 
                logger.debug("Reading character: " + answer);

            StringBuffer buf = new StringBuffer();
            boolean isValidAnswer = true;

            // A leading quote is skipped, not stored. A quoted reply AB|CD leaves AB|CD in the
            // buffer, because the closing quote stops the read loop.
            if (isQuote(answer)) {
                // do nothing
            } else if (isIdentifierChar(answer)) {
                buf.append(answer);
            } else {
                isValidAnswer = false;
            }

            if (isValidAnswer) {
                // Reads until the first byte that is not an identifier character; that byte is
                // dropped.
                while (isIdentifierChar(answer = (char) readByte())) {
                    buf.append(answer);
                }

                StringTokenizer idParts = new StringTokenizer(buf.toString(), "|");
                // A reply with fewer than two parts, such as a bare AB, is only logged, and no
                // profile is made.
                if (idParts.countTokens() < 2) {
                    if (isDebug)
                        logger.debug("Unknown identifier: " + buf);
                } else {
                    try {
                        profile = new ProfileIdentifier(buf.toString());
                        if (isDebug)
                            logger.debug("ProfileIdentifier: " + profile);
                    } catch (VelsaToException2 ex) {
                        if (isDebug)
                            logger.error("Wrong identifier: " + buf, ex);
                    } 
                }
            } else {
                if (isDebug)
                    logger.debug("unknown device");
            }

        } catch (DeviceException ose) {
            if (isDebug)
                logger.debug("No device at \"" + connection.getName() + "\"");
        }
        // Runs both after a reply and after DeviceException. Nothing is reported without a
        // profile.
        this.close();

        if (profile != null) {
            DeviceRequest deviceRef;
            try {
                // Scheme from the connection's status name, scheme-specific part from its name and
                // fragment from the profile. If building the URI fails, the request gets a null
                // URI.
                deviceRef = new DeviceRequest(profile, new URI(connection.getStatus().getName(), connection.getName(), null, profile.getURIFragment()), connection);
            } catch (URISyntaxException ignore) {
                deviceRef = new DeviceRequest(profile, null, connection);
            }
            // A null pattern accepts any device.
            if ((pattern == null) || pattern.equals(deviceRef)) {
                notifyListeners(deviceRef);
            }
        }
    }

    private void notifyListeners(DeviceRequest deviceRef) {
        if (listeners.isEmpty()) return;
        // Going from last to first means a listener that removes itself during the call does not
        // make the loop skip another listener.
        for (int index = listeners.size() - 1; index >= 0; index--) {
            ((DeviceFoundListener) listeners.get(index)).onDeviceFound(deviceRef);
        }
    }

    public final void addListener(DeviceFoundListener onDeviceFound) {
        listeners.add(onDeviceFound);
    }

    public final void removeListener(DeviceFoundListener onDeviceFound) {
        listeners.remove(onDeviceFound);
    }
}
