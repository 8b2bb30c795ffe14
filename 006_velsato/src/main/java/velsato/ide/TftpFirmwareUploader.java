/*
 * Uploads a firmware image to an ethernet device over TFTP in binary mode. load reads the host
 * from the port's request URI and converts it to an IpAddress. It then opens a new TFTPClient with
 * the timeout from the EthernetPort settings and sends the bytes under a fixed remote file name.
 * reset closes the client only while a load holds one, and the listener methods do nothing.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;

import velsato.editor.ValidationException;

import org.apache.commons.net.tftp.TFTP;
import org.apache.commons.net.tftp.TFTPClient;

/**
 * Implementation of an IDeviceHandle connecting via TFTP to an ethernet compatible device.
 */

public final class TftpFirmwareUploader implements IDeviceHandle {

	private static final LogRegistry LOG = LogRegistry.getLogger("velsato.framework.comm");

  /**
   * Current port
   */
  private Device port;

  /**
   * Settings
   */
  private EthernetPort settings;

  /**
   * Internally used client
   */
  private TFTPClient tftpClient;
  
  /**
   * Instanciates a new <code>TftpFirmwareUploader</code> object.
   * @param port to be used for data transfer
   * @param settings
   */
  public TftpFirmwareUploader(Device port, EthernetPort settings) {
    super();
    this.port = port;
    this.settings = settings;
  }

  /**
   * Gets the underlying port
   * @return the port
   */
  public final Device getModel() {
    return port;
  }

	public void load(byte[] image) throws DeviceException, ValidationException {
		ByteArrayInputStream in = new ByteArrayInputStream(image);
		try {
			try {
				final String host = port.getRequest().getUri().getHost();
				final IpAddress ip = new IpAddress(host);
				tftpClient = new TFTPClient();
				// The timeout is set before open so that it applies to this client's session.
				tftpClient.setDefaultTimeout(settings.getTftpTimeout());
				tftpClient.open();
				if (LOG.isEnabled())
					LOG.info(ip.toString());
				tftpClient.sendFile(
						"service/firmware-update", 
						TFTP.BINARY_MODE, 
						in,
						InetAddress.getByAddress(ip.data));
				tftpClient.close();
			} catch (Throwable e) {
				// Any failure, whether in the host lookup, opening the client or the transfer, is
				// rethrown as a DeviceException that carries only its message.
				throw new DeviceException(e.getLocalizedMessage());
			}
		} finally {
			try {
				// A close is attempted here as well, because the inner close is skipped when an
				// error occurs.
				if (tftpClient != null) tftpClient.close();
			} catch (Throwable e) {}
			// Clearing the field makes a later reset return at once.
			tftpClient = null;
			try { in.close(); } catch (IOException e) {}
		}
	}

  public void reset() {
    if (tftpClient == null) return;
	try {
		tftpClient.close();
	} catch (Exception e) {
	}
  }

  public final void addListener(ModelListener downloadListener) {
  }

	public final void removeListener(ModelListener downloadListener) {
	}
	
}
