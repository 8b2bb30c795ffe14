/*
 * Adapts a javax.comm CommPort to the Connection interface by forwarding each call to the port.
 * Only setReceiveTimeout changes behaviour, turning any exception into a DecodeException that
 * carries its message.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPort;

/**
 * This class implements a further layer of abstraction for
 * using the CommPort classes of the external package "javax.comm".
 */
public class CommPortConnection implements Connection {
    public CommPort port;

    public CommPortConnection(CommPort port) {
        this.port = port;
    }

    public final boolean isFramingEnabled() {
        return port.isReceiveFramingEnabled();
    }

    /**
     * enableReceiveTimeout can throw when the port does not support a timeout. Only the message is
     * kept in the DecodeException, not the original exception.
     */
    public final void setReceiveTimeout(int timeout) throws DecodeException {
        try {
            port.enableReceiveTimeout(timeout);
        }
        catch (Exception e) {
            throw new DecodeException(e.getMessage());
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
