/*
 * Adapts an RXTX CommPort to the Connection interface. Every method forwards straight to the
 * wrapped port, which stays publicly reachable through the port field.
 */
package velsato.ide;

import gnu.io.CommPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RxtxCommPortConnection implements Connection {

    public CommPort port;

    public RxtxCommPortConnection(CommPort port) {
        this.port = port;
    }

    public final boolean isFramingEnabled() {
        return port.isReceiveFramingEnabled();
    }

    /**
     * Any exception from the port when enabling the timeout is turned into a DecodeException
     * carrying the original message.
     */
    public final void setReceiveTimeout(int timeout) throws DecodeException {
        try {
            port.enableReceiveTimeout(timeout);
        } catch (Exception ex) {
            throw new DecodeException(ex.getMessage());
        }

    }

    public final int getReceiveTimeout() {
        return port.getReceiveTimeout();
    }

    public final void disableReceiveThreshold() {
        port.disableReceiveThreshold();
    }

    public final boolean isReceiveThresholdEnabled() {
        return port.isReceiveThresholdEnabled();
    }

    /**
     * Closes the underlying port; the streams returned earlier belong to that port.
     */
    public final void close() {
        port.close();
    }

    public final InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    public final OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    @Override
    public String toString() {
        return port.toString();
    }

}
