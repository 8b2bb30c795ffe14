package velsato.editor;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The <code>SocketConnector</code> class defines a wrapper class for using TCP/IP.
 */
public final class SocketConnector extends EventHub {

	private Socket socket;
	/**
	 * The lock is static, so connects from every instance are serialized, not only those on the
	 * same object.
	 */
	private static Object lock = new Object();

	/**
	 * Opens a socket connection to the given address.
	 * 
	 * @param address
	 *            The remote address.
	 * @param port
	 *            The remote port.
	 * @param localport
	 *            The socket port on localhost.
	 * @throws ConfigException
	 *             If the socket cannot be opened.
	 */
	public void connect(InetAddress address, int port, int localport) throws ConfigException {
		synchronized (SocketConnector.lock) {
			try {
				socket = new Socket();
				// Set before connecting, because the receive window is negotiated when the
				// connection is set up.
				socket.setReceiveBufferSize(65536);
				socket.setTcpNoDelay(true);
				// Ranks latency first, then connection time, then bandwidth. Java ignores this
				// once the socket is connected.
				socket.setPerformancePreferences(2, 1, 0);
				// Binding first fixes the local source port. A localport of 0 lets the system pick
				// one.
				socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), localport));
				// Waits at most 5000 ms. A timeout, unknown host or refusal becomes a
				// ConfigException.
				socket.connect(new InetSocketAddress(address, port), 5000);
				// Only the socket is kept in the field. The connection object is not stored here.
				new HttpConnection(this, socket);
			} catch (Exception e) {
				throw new ConfigException(e);
			}
		}
	}

	/**
	 * Opens a socket connection to the given host.
	 * 
	 * @param address
	 *            The remote host name or address.
	 * @param port
	 *            The remote port.
	 * @param localport
	 *            The socket port on localhost.
	 * @throws ConfigException
	 *             If the socket cannot be opened.
	 */
	public void connect(String address, int port, int localport) throws ConfigException {
		synchronized (SocketConnector.lock) {
			try {
				socket = new Socket();
				socket.setReceiveBufferSize(65536);
				socket.setTcpNoDelay(true);
				socket.setPerformancePreferences(2, 1, 0);
				socket.bind(new InetSocketAddress(InetAddress.getLocalHost(), localport));
				socket.connect(new InetSocketAddress(address, port), 5000);
				new HttpConnection(this, socket);
			} catch (Exception e) {
				throw new ConfigException(e);
			}
		}
	}

	/**
	 * Opens a socket connection to the given host.
	 * 
	 * @param address
	 *            The remote host name or address.
	 * @param port
	 *            The remote port.
	 * @throws ConfigException
	 *             If the socket cannot be opened.
	 */
	public void connect(String address, int port) throws ConfigException {
		synchronized (SocketConnector.lock) {
			try {
				socket = new Socket();
				socket.setReceiveBufferSize(65536);
				socket.setTcpNoDelay(true);
				socket.setPerformancePreferences(2, 1, 0);
				socket.connect(new InetSocketAddress(address, port), 5000);
				new HttpConnection(this, socket);
			} catch (Exception e) {
				throw new ConfigException(e);
			}
		}
	}
}
