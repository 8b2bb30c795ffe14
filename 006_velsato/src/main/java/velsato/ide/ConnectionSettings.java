/*
 * Holds the target of a Telnet or SSH connection: address, local interface address, port and
 * protocol. The values are loaded from an IProperties node with defaults. update replaces the
 * values and reports whether anything changed. invoke writes the current values back to the same
 * node, so the usual order is construct, update, then invoke to persist.
 */
package velsato.ide;

import velsato.util.properties.IProperties;

public final class ConnectionSettings implements Callback {

    private IProperties properties;

    public String address;
    public String interfaceAddress;
    public int port;
    /**
     * The constructor always overwrites this initial value with the stored protocol, which
     * defaults to 0.
     */
    public int protocol = (int) -1;

    private static final int[] defaultPorts = { 23, 22 };

    public ConnectionSettings(IProperties properties) {
        this.properties = properties;
        this.address = properties.get("address", "localhost");
        this.interfaceAddress = properties.get("interfaceAddress", "");
        this.protocol = properties.getInt("protocol", 0);
        // Protocol is read first because the default port depends on it; with no stored values,
        // protocol 0 gives port 23.
        this.port = properties.getInt("port", defaultPort(protocol));
    }

    public final boolean update(String address, String iAddress, int port, int protocol) {
        // address must not be null here. A null iAddress counts as a change only when the stored
        // interface address is non-null.
        boolean modified =
            (!address.equals(this.address)) ||
            ((iAddress != null) && (!iAddress.equals(this.interfaceAddress))) ||
            ((iAddress == null) && (this.interfaceAddress != null)) ||
            (port != this.port) ||
            (this.protocol != protocol);
        // All four fields are replaced whether or not anything changed.
        this.address = address;
        this.port = port;
        this.protocol = protocol;
        this.interfaceAddress = iAddress;
        return modified;
    }

    public final void invoke() {
        // Nothing is persisted when no properties node was given.
        if (properties != null) {
            properties.put("address", address);
            properties.putInt("protocol", protocol);
            properties.putInt("port", port);
            properties.put("interfaceAddress", interfaceAddress);
        }
    }

    @Override
    public final String toString() {
        String prefix = "";
        // Protocol 0 gives a Telnet prefix, 1 gives SSH, and any other value gives no prefix;
        // protocol 1 with host "h" and port 22 gives "SSH - h:22".
        switch (protocol) {
            case 0:
                prefix = "Telnet - ";
                break;
            case 1:
                prefix = "SSH - ";
                break;
            default:
        }
        return prefix + address + ":" + port;
    }

    public static int defaultPort(int protocol) {
        // Only the lowest bit is used, so the index stays within bounds: 0 and 2 give 23, while 1
        // and -1 give 22.
        return defaultPorts[protocol & 0x01];
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (other instanceof ConnectionSettings) {
            ConnectionSettings settings = (ConnectionSettings) other;
            // Equality ignores interfaceAddress.
            return ((address.equals(settings.address)) && (port == settings.port) && (protocol == settings.protocol));
        }
        return false;
    }

}
