package velsato.ide;

import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DHCP server of an ethernet port: answers DISCOVER with an OFFER and REQUEST with an ACK or NAK,
 * taking the lease (address, subnet mask, gateway) of the client's MAC from the port's DHCP
 * entries. Unknown clients become new, incomplete entries of the port, so the user can assign
 * an address to them.
 */
public final class DhcpServerThread extends Thread
{
	private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.ethernet.DHCPServer");

	private PacketSocket socket;
	private volatile boolean running = true;
	private IpAddress serverAddress;
	private EthernetPort port;

	public DhcpServerThread(InetAddress serverAddress, int serverPort, EthernetPort port) throws SocketException
	{
		super("DHCP server " + serverAddress.getHostAddress());
		this.port = port;
		this.serverAddress = new IpAddress(serverAddress);
		this.socket = new PacketSocket(serverPort, serverAddress);
	}

	/**
	 * Stops the server; the loop ends with the next receive timeout.
	 */
	public final void shutdown()
	{
		running = false;
	}

	@Override
	public final void run()
	{
		try {
			while (running) {
				DhcpMessage request = new DhcpMessage();
				if (!socket.receivePacket(request) || !running) {
					continue;
				}
				byte[] type = request.getOption(53);		// DHCP message type
				if (type == null || (type[0] != 1 && type[0] != 3)) {
					continue;		// only DISCOVER (1) and REQUEST (3) are answered
				}
				byte[] vendor = request.getOption(60);		// vendor class identifier: the profile name
				DhcpEntry lease = port.getOrCreateEntry(request.chaddr, vendor == null ? null : new String(vendor));
				if (lease == null || lease.ip == null || lease.subnet == null || lease.gateway == null) {
					continue;		// no complete lease for this client yet
				}
				DhcpMessage reply = new DhcpMessage(request);
				reply.op = 2;
				reply.serverPort = 68;
				reply.setOptionByte(55);		// drop the client's parameter request list
				reply.setOption(54, serverAddress.data);
				if (type[0] == 3 && !Arrays.equals(lease.ip.data, request.ciaddr)) {
					reply.setOption(53, new byte[] { 6 });		// NAK: the client asks for another address
				} else {
					reply.yiaddr = lease.ip.data;
					reply.setOption(53, new byte[] { (byte)(type[0] == 1 ? 2 : 5) });	// OFFER or ACK
					reply.setOption(1, lease.subnet.data);
					reply.setOption(3, lease.gateway.data);
				}
				socket.sendPacket(reply);
			}
		}
		catch (Exception e) {
			log.debug("DHCP server stopped", e);
		}
		finally {
			socket.close();
		}
	}
}
