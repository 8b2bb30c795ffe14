/*
 * Abstracts a byte-stream link: callers obtain input and output streams, set or read a receive
 * timeout, query framing and the receive threshold, and close it.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

    boolean isFramingEnabled();

    void setReceiveTimeout(int timeout) throws DecodeException;

    int getReceiveTimeout();

    void disableReceiveThreshold();

    boolean isReceiveThresholdEnabled();

    void close();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    String toString();
}
