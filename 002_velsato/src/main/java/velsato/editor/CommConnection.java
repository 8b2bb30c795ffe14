package velsato.editor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommConnection {

  boolean isReceiveFramingEnabled();

  /**
   * A timeout value can be refused with ProbeException. getReceiveTimeout reports the current value.
   */
  void enableReceiveTimeout(int timeout)
      throws ProbeException;

  int getReceiveTimeout();

  void disableReceiveThreshold();

  boolean isReceiveThresholdEnabled();

  void close();

  InputStream getInputStream()
      throws IOException;

  OutputStream getOutputStream()
      throws IOException;

  String toString();
}
