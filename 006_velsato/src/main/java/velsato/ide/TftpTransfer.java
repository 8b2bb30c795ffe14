/*
 * Device connection that moves a partition's image over TFTP. readBytes and writeBytes each create
 * a fresh TFTPClient with the port's timeout. Each takes the host from the session model's request
 * URI, turns it into raw bytes through IpAddress, and transfers "partition/<path>/image" with
 * transfer mode 1. The client field is nulled after every transfer, so reset only affects a client
 * that is still in use. The start and length parameters and the handler, listener, range and flush
 * methods have no effect.
 */
package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import org.apache.commons.net.tftp.TFTPClient;

public final class TftpTransfer implements DeviceConnection {
	private static final LogRegistry LOG = LogRegistry.getLogger("velsato.framework.comm");

	private TFTPClient client;
	private EthernetPort settings;

	public TftpTransfer(final EthernetPort settings) {
		this.settings = settings;
	}

	/**
	 * Closes any live client and ignores errors; it leaves the field set.
	 */
	public final void reset() {
		if (this.client != null) {
			try {
				this.client.close();
			} catch (final Exception e) {
				/* NOP */
			}
		}
	}

	public final void setHandler(final FlashSize d_self) {

	}

	public final void addListener(final ModelListener partition) {

	}

	public final void removeListener(final ModelListener partition) {

	}

	public final void setRange(final int all, final int length) {

	}
    
	public final byte[] readBytes(final int start, final int length,
	final ProjectSession partition) throws DeviceException {
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();

		// This is fetched outside the try, so a failure here propagates as is instead of becoming
		// a DeviceException; writeBytes fetches it inside its try.
		final DeviceRequest request = partition.getModel()
                .getRequest();

		// Kept in the field, so reset can close it while the transfer runs.
		this.client = new TFTPClient();
		this.client.setDefaultTimeout(this.settings.getTftpTimeout());

		try {
			this.client.open();
			final String ip = request.getUri().getHost();
			// InetAddress.getByAddress accepts only 4 or 16 bytes. Any other length throws, and
			// that surfaces as DeviceException.
			final BinaryValue ipb = new IpAddress(ip);

			// Path "boot" requests "partition/boot/image", and the whole file is collected in buf
			// in memory.
			this.client.receiveFile("partition/" + partition.getPath()
					+ "/image", 1, buf, InetAddress.getByAddress(ipb.data));
		} catch (final Throwable e) {
			// Any Throwable, including errors, becomes DeviceException carrying only its
			// localized message.
			throw new DeviceException(e.getLocalizedMessage());
		} finally {
			// Runs on success and on failure. Close errors are swallowed so they do not replace
			// the DeviceException, and the field is then cleared.
			try {
				this.client.close();
			} catch (final Throwable tr) {}
			this.client = null;
		}

		try {
			// Closing a ByteArrayOutputStream has no effect, so the bytes are still readable
			// below.
			buf.close();
		} catch (final IOException e) {
			/* NOP */
		}

		// An empty file from the server gives an empty array.
		return buf.toByteArray();
	}

	public final void writeBytes(final byte[] data, final int start,
	final ProjectSession partition) throws DeviceException {
		final ByteArrayInputStream buf = new ByteArrayInputStream(data);
		String ip;

		try {
			final DeviceRequest request = partition.getModel()
                    .getRequest();

			ip = request.getUri().getHost();

			final BinaryValue ipb = new IpAddress(ip);

			this.client = new TFTPClient();
			this.client.setDefaultTimeout(this.settings.getTftpTimeout());

			this.client.open();

			if (LOG.isEnabled()) LOG.info(ipb.toString());

			this.client.sendFile("partition/" + partition.getPath() + "/image",
					1, buf, InetAddress.getByAddress(ipb.data));

			// Closed here on success, and again in finally, which also covers the failure path;
			// the null check there handles a failure before the client was created.
			this.client.close();

		} catch (final Throwable e) {
			throw new DeviceException(e.getLocalizedMessage());
		} finally {
			try {
				if (this.client != null) {
					this.client.close();
				}
			} catch (final Throwable tr) {}

			this.client = null;

			try {
				buf.close();
			} catch (final IOException e) {
				/* NOP */
			}
		}
	}

	public final void flush() {}
}
