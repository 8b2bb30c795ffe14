/*
 * Declares a stream-based connection: connect and disconnect, open and connected checks, a timeout
 * whose setter may throw ProbeException, and input and output streams.
 */
package velsato.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface Connection2 {

  boolean isConnected();

  void setTimeout(int timeout)
      throws ProbeException;

  int getTimeout();

  void disconnect();

  boolean isOpen();

  void connect();

  InputStream getInputStream()
      throws IOException;

  OutputStream getOutputStream()
      throws IOException;

  String toString();
}
