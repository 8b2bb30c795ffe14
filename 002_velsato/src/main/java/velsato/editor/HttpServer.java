package velsato.editor;

import java.net.ServerSocket;
import java.net.Socket;

public final class HttpServer extends EventHub {	
	private Thread serverThread;
	private ServerSocket serverSocket;	
	/**
	 * 
	 * open server socket for listening to port.
	 * 
	 * @param port
	 *            port number for listening
	 * @exception ConfigException
	 *                when connection problems occur
	 */
	public final void listen(int port) throws ConfigException {
		try {
			serverSocket = new ServerSocket(port);
			// Set before accepting, so accepted sockets inherit this buffer size.
			serverSocket.setReceiveBufferSize(65536);
			serverThread = new Thread("HTTPServer") {
				@Override
				public final void run() {
					// a failure to accept ends the accept loop
					try {
						// Each accepted socket goes to a new HttpConnection. Closing the socket in
						// stop makes accept throw, which ends the thread.
						do {
							Socket socket = serverSocket.accept();
							try {
								new HttpConnection(HttpServer.this, socket);
							} catch (Exception connEx) {
								connEx.printStackTrace();
								try {
									socket.close();
								} catch (Exception closeEx) {
								}
							}
						} while (!serverSocket.isClosed());
					} catch (Exception ex) {
					}
				}
			};

			serverThread.start();
		} catch (Exception ex) {
			throw new ConfigException(ex);
		}
	}

	/**
	 * 
	 * close server socket
	 * 
	 * @exception ConfigException
	 *                if something went wrong
	 */
	public final void stop() throws ConfigException {
		try {
			// Interrupting does not unblock accept; the close below does. Calling stop before
			// listen fails with a ConfigException.
			serverThread.interrupt();
			serverSocket.close();
			while (!serverSocket.isClosed()) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException intex) {
				}

			}

		} catch (Exception ex) {
			throw new ConfigException(ex);
		}
	}
}
