package velsato.ide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the syslog from the target device.
 * 
 * Reading is synchronized on the device.
 */ 
public final class HttpSyslogReader implements ByteSource {
   private Device connection;
	private ServiceConnector syslogFile;


	/**
	 * Constructs a SyslogReader.
	 * 
	 * @param device the device to read the syslog file from
	 */
	public HttpSyslogReader(BftDevice device) {
		super();

		connection = device;
		syslogFile = new ServiceConnector(device);
	}

    /**
	 * Returns the bytes of the syslog read from the device. Reading stops
	 * at the first zero byte or at the end of the stream.
	 * 
	 * @return the bytes of the file read from the device
	 * @throws DeviceException if reading from the device fails
	 */
 public final byte[] getBytes() throws DeviceException { 
      byte[] b;

      // Locks on the device object so this read does not interleave with other code locking the
      // same device.
      synchronized (connection) {
        InputStream in = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        try {
            in = syslogFile.openConnection("syslog", null).getInputStream();

            int b0 = in.read();
            
            // read() gives 1 to 255 for data bytes, 0 for the terminator and -1 at end of stream,
            // so both stop the loop.
            while (b0 > 0) {
                out.write(b0);
                b0 = in.read();
            }
        } catch (IOException ex) {
            throw new DeviceException(ex);
        } finally {
            try { out.close(); } catch (IOException ex) { }
            try { if (in != null) in.close(); } catch (IOException ex) { }

            // Runs on success and on failure.
            ServiceConnector.clearTimeoutProperties();
        }    
        
        // Closing a ByteArrayOutputStream has no effect, so its content is still available here.
        b = out.toByteArray();
      } // synchronized
      
        return b;
    }
}
