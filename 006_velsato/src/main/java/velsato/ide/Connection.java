package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

    boolean isOpen();

    /**
     * Setting the timeout may fail with a DecodeException.
     */
    void setTimeout(int timeout) throws DecodeException;

    int getTimeout();

    void reset();

    boolean isReady();

    void open();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    /**
     * Redeclaring toString adds no requirement, since every object already has one.
     */
    String toString();
}
