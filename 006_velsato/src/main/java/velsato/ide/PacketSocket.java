package velsato.ide;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/** UDP socket that sends and receives DhcpMessage packets */
public final class PacketSocket extends DatagramSocket
{
	/** Size of the datagram buffer in bytes */
	public static int bufferSize = 1500;

	/**
	 * receive waits at most 3 ms, then times out; receivePacket reports that as false, so callers
	 * poll.
	 */
	private int timeout = 3; // milliseconds


	/** Creates a new PacketSocket on the specified port and interface */
	public PacketSocket(int port, InetAddress interfaceAddress) throws SocketException
	{
		super(port, interfaceAddress);
		setSoTimeout(timeout);
	}

	// Sends the DhcpMessage
	public synchronized void sendPacket(DhcpMessage message) throws IOException
	{		
		InetAddress srvAddress = null;
		
		byte[] buffer = message.toBytes();
		try
		{
			// A name that fails to resolve is ignored and leaves the address null.
			srvAddress = InetAddress.getByName(message.getAddressString());
		}
		catch (UnknownHostException ex1)
		{
		}
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length,
				srvAddress, message.serverPort);

		send(packet);
	}

	// Receives the UDP packet and deserializes it into the message
	public synchronized boolean receivePacket(DhcpMessage message) 
	{		
		try
		{
			// Datagrams longer than bufferSize are truncated.
			DatagramPacket packet = new DatagramPacket(new byte[PacketSocket.bufferSize],
					PacketSocket.bufferSize);
	
			receive(packet);
	
			// The whole buffer goes to fromBytes, not just the received length; bytes past the
			// datagram stay zero.
			byte[] buffer = packet.getData();
	
			message.fromBytes(buffer);
			
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
}
