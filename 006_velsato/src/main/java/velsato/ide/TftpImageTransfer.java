package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.tftp.TFTPClient;

/**
 * Moves the whole image as one TFTP file named "partition/<session id>/image" on the target host,
 * so offsets, sizes, listeners and ranges are ignored.
 */
public final class TftpImageTransfer
implements DeviceConnection {

	private static final LogRegistry LOG = LogRegistry.getLogger("velsato.framework.comm");

	private TFTPClient client;
	private EthernetPort settings;

	public TftpImageTransfer(EthernetPort settings) {
		super();
		this.settings = settings;
	}

	public final void reset() {
		if (client != null)
			try {
				client.close();
			}
			catch (Exception ex) {
			}
	}

	public final void setHandler(FlashSize size) {
	}

	public final void addListener(ModelListener e) {
	}

	public final void removeListener(ModelListener e) {
	}

	public final void setRange(int offset, int size) {
	}

	/**
	 * offset and size are unused; the complete remote file is returned.
	 */
	public final byte[] readBytes(int offset, int size, ProjectSession session)
	throws DeviceException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DeviceRequest ports = session.getTarget().getConfig().getPortRef();

		client = new TFTPClient();
		// The timeout comes from the Ethernet port settings.
		client.setDefaultTimeout(settings.getTftpTimeout());
		try {
			client.open();

			String address = ports.getUri().getHost();
			IpAddress ipAddress = new IpAddress(address);

			client.receiveFile("partition/" + session.getId() + "/image", TFTPClient.BINARY_MODE, baos, InetAddress.getByAddress(ipAddress.data));
		}
		catch (Throwable t) {
			// Any failure, including runtime errors, surfaces as DeviceException carrying only
			// its message.
			throw new DeviceException(t.getLocalizedMessage());
		}
		finally {
			try {
				client.close();
			}
			catch (Throwable t) {
			}
			// Cleared so that a later reset() does not close a finished client.
			client = null;
		}
		try {
			baos.close(); //no-op
		} catch (IOException x) {}
		return baos.toByteArray();
	}


	public final void writeBytes(byte[] data, int address, ProjectSession session)
	throws DeviceException {
		ByteArrayInputStream bais = new ByteArrayInputStream (data);
		try {
			try {
				DeviceRequest ports = session.getTarget().getConfig().getPortRef();

				String host = ports.getUri().getHost();
				IpAddress ipAddress = new IpAddress(host);

				client = new TFTPClient();
				client.setDefaultTimeout(settings.getTftpTimeout());

				client.open();

				if (LOG.isEnabled())
					LOG.info(ipAddress.toString());

				client.sendFile(
						"partition/" + session.getId() + "/image", TFTPClient.BINARY_MODE, bais, InetAddress.getByAddress(ipAddress.data));
				// The finally block also closes and clears the client, covering failures before
				// this point.
				client.close();
			}
			catch(Throwable t) {
				throw new DeviceException(t.getLocalizedMessage());
			}
		}
		finally {
			try{
				if (client!=null) client.close();
			}
			catch(Throwable t) {}
			client = null;
			try {
				bais.close(); //no-op
			} catch (IOException x) {}
		}
	}

	public final void flush() {
	}

}
