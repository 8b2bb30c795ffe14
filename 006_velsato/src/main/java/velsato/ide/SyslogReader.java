package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class reads the logging service of the device.
 */
public final class SyslogReader implements ByteSource {

  /**
   * The device whose syslog is read.
   */
  private Device2 device;

  /**
   * Session is used to open a "syslog" connection to the device. 
   */
  private ServiceConnector session;

  /**
   * Create a new syslog reader for the given Device2.
   * 
   * @param device
   */
  public SyslogReader( final BuildTaskList device ) {
    this.device = device;
    this.session = new ServiceConnector( device );
  }

  /**
   * Get the byte source from the correct underlying stream.
   * 
   * @return a byte array. Non null.
   * 
   * @throws DeviceException If a problem occurs. message describes the
   * problem.
   */
  public final byte[] getBytes() throws DeviceException {
    // Holding the device lock serializes syslog reads against any other code that synchronizes on
    // the same device.
    synchronized ( this.device ) {
      InputStream in = null;
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        in = this.session.openConnection2( "syslog", null ).getInputStream();
        int cur = in.read();
        // Reading stops at end of stream (-1) or at the first zero byte. The zero byte is not
        // included in the result.
        while( cur > 0 ) {
          out.write( cur );
          cur = in.read();
        }
      } catch( IOException e ) {
        // Any I/O failure, including a failure to open the connection, is reported as
        // DeviceException.
        throw new DeviceException( e );
      } finally {
        try {
          out.close();
        } catch( IOException e ) {
          /* ignored */
        }
        try {
          if( in != null ) {
            in.close();
          }
        } catch( IOException e ) {
          /* ignored */
        }
        // Runs on success and failure alike, after both streams are closed.
        ServiceConnector.clearTimeoutProperties();
      }
      return out.toByteArray();
    }
  }
}
