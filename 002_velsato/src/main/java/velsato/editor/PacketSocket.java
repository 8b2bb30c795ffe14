package velsato.editor;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * UDP socket of the DHCP server that sends and receives BootpPackets. A receive waits at most
 * 3 ms, so the server loop can poll its stop flag.
 */
public final class PacketSocket extends DatagramSocket {

	/** Size of the datagram buffer in bytes */
	public static int bufferSize = 1500;

	public PacketSocket(int port, InetAddress interfaceAddress) throws SocketException {
		super(port, interfaceAddress);
		setSoTimeout(3);
	}

	/**
	 * Sends the packet to its address string and server port.
	 */
	public synchronized void sendPacket(BootpPacket packet) throws IOException {
		byte[] buffer = packet.toBytes();
		InetAddress address = null;
		try {
			address = InetAddress.getByName(packet.getAddressString());
		} catch (UnknownHostException e) {
		}
		send(new DatagramPacket(buffer, buffer.length, address, packet.serverPort));
	}

	/**
	 * Fills the packet from the next datagram; false when none arrived in time.
	 */
	public synchronized boolean receivePacket(BootpPacket packet) {
		try {
			DatagramPacket datagram = new DatagramPacket(new byte[bufferSize], bufferSize);
			receive(datagram);
			packet.fromBytes(datagram.getData());
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
