package velsato.editor;

import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Thread that answers DHCP DISCOVER with an OFFER and REQUEST with an ACK or NAK, taking leases
 * from the Ethernet port.
 */
public final class DhcpServer extends Thread {

	//	logging for this class
	private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.ethernet.DHCPServer");
	private static final LibraryFactory traceLog = LibraryFactory.getInstance("velsato.framework.comm");

	//	Socket to receive DHCP requests and to send replies
	private PacketSocket _socket;
	private volatile boolean _continue = true;
	private IPAddressType _serverAddress;
	private EthernetPort _leaseProvider;

	public DhcpServer(final InetAddress serverAddress, final int serverPort, final EthernetPort provider) throws SocketException {

		_leaseProvider = provider;
		_serverAddress = new IPAddressType(serverAddress);
		try {
			_socket = new PacketSocket(serverPort
					, InetAddress.getByAddress(serverAddress.getAddress()));
		} catch (UnknownHostException e) {
			throw new SocketException(e.getMessage());
		}
	}

	/**
	 * Log an exception unless tracing is available.
	 */
	private static void logError(final Exception e) {

		if (traceLog.isAvailable()) {
			e.getMessage();
		} else {
			log.debug(e);
		}
	}

	/**
	 * Log a message unless tracing is available.
	 */
	private static void logDebug(final Object object) {

		if (traceLog.isAvailable()) {
			object.toString();
		} else {
			log.debug(object.toString());
		}
	}


	private DhcpEntry findLease(final byte[] chaddr, final String userId) {

		//	ask the provider for the lease of the requesting client
		if (_leaseProvider != null) {
			return _leaseProvider.getOrCreateDevice(chaddr, userId);
		}
		return null;
	}

	public final void shutdown() {
		// Only sets the flag; the loop sees it after receivePacket returns, so the thread ends after
		// the next packet arrives.
		_continue = false;
	}

	/**
	 * Answer DHCP DISCOVER and REQUEST messages until stopped.
	 */
	@Override
	public final void run() {

		DhcpEntry lease = null;
		BinaryCodec ipAddress = null;
		try {
			while (_continue) {
				String userId = null;
				final BootpPacket packet = new BootpPacket();
				_socket.receivePacket(packet);
				// A packet received after shutdown is dropped unanswered.
				if (!_continue) {
					break;
				}
				//	option 60: vendor class identifier
				byte[] identifier = packet.getOption(60);
				if (identifier != null) {
					// The vendor class identifier is passed to the provider together with the
					// hardware address when a lease is looked up.
					userId = new String(identifier);
				}
				//	option 53: DHCP message type
				if ((identifier = packet.getOption(53)) != null) {
					// Message type byte: 1 is DISCOVER, 3 is REQUEST; all other types are ignored.
					switch (identifier[0]) {
						case 1:	//	DISCOVER
							lease = findLease(packet.chaddr, userId);
							BinaryCodec netmask;
							BinaryCodec gateway;
							final BootpPacket offer = new BootpPacket(packet);
							offer.op = 2;
							// Replies go to the DHCP client port 68; option 55, the client's
							// parameter request list, is removed from the reply.
							offer.serverPort = 68;
							if (lease != null) {
								ipAddress = lease.ip;
								netmask = lease.subnet;
								gateway = lease.gateway;
								// No offer is sent unless the lease has an address, a mask and a
								// gateway.
								if ((ipAddress == null) || (netmask == null) || (gateway == null)) {
									break;
								}
								offer.yiaddr = ipAddress.data;
								offer.removeOption(55);
								// Type 2 is OFFER; option 54 carries this server's address, 1 the
								// subnet mask, 3 the router.
								offer.setOption(53, new byte[] { 2 });
								offer.setOption(54, _serverAddress.data);
								offer.setOption(1, netmask.data);
								offer.setOption(3, gateway.data);
								_socket.sendPacket(offer);
							}
							break;

						case 3:	//	REQUEST
							final byte[] chaddr = packet.chaddr;
							final byte[] client = packet.ciaddr;
							netmask = null;
							gateway = null;
							lease = findLease(chaddr, userId);
							if (lease != null) {
								ipAddress = lease.ip;
								netmask = lease.subnet;
								gateway = lease.gateway;
								final BootpPacket reply = new BootpPacket(packet);
								reply.op = 2;
								reply.serverPort = 68;
								reply.removeOption(55);
								// NAK (type 6) when the lease has no address, mask or gateway or the
								// client's ciaddr differs from its address; otherwise ACK (type 5).
								if ((ipAddress == null) || (netmask == null) || (gateway == null)
										|| !sameBytes(ipAddress.data, client)) {
									logDebug("REQUEST denied");
									reply.setOption(53, new byte[] { 6 });
									reply.setOption(54, _serverAddress.data);
								} else {
									logDebug("REQUEST granted");
									reply.yiaddr = ipAddress.data;
									reply.setOption(53, new byte[] { 5 });
									reply.setOption(54, _serverAddress.data);
									reply.setOption(1, netmask.data);
									reply.setOption(3, gateway.data);
								}
								_socket.sendPacket(reply);
							}
							break;

						default:
							break;
					}
				}
			}
		} catch (Exception e) {
			//	log the error and quit the DHCP thread
			logError(e);
		} finally {
			_socket.close();
		}
	}

	/**
	 * Byte-wise equality; false if either array is null or the lengths differ.
	 */
	private static boolean sameBytes(final byte[] a, final byte[] b) {

		if (a != null && b != null) {
			if (a.length != b.length) {
				return false;
			}
			for (int i = 0; i < a.length; i++) {
				if (a[i] != b[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
