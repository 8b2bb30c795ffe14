/*
 * Runs an HttpServer and maps each remote address to its HttpConnection and to a RemoteConnection
 * node of the class passed to the constructor. Server listener callbacks create the pair when data
 * arrives, forward results and timeouts to the node, and drop it on disconnect or error, with each
 * collection locked on its own. onEvent queues a node for drainNewNodes, onMessage stops a node's
 * connection, and onChange sends a response over it. Listening starts in the constructor when
 * doListen is set, otherwise through listen, and closeAll stops the server before every stored
 * connection.
 */
package velsato.editor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps one HttpConnection and one RemoteConnection node per remote address. Server callbacks keep
 * these maps in step, and nodes reported through onEvent queue up for drainNewNodes.
 */
public class SoapConnectionManager implements SessionListener
{

	private HttpServer server;

	/** Hashtable <String, HttpConnection> */
	private Hashtable connections;

	/** Hashtable <String, RemoteConnection> */
	private Hashtable pendingConnections;

	/** List <RemoteConnection> */
	private List activeNodes;

	/** List <RemoteConnection> */
	private List newNodes;

	/**
	 * Format used for responses in onChange; it is MIME unless it is changed after construction.
	 */
	public AttachmentFormat attachmentFormat;

	private int serverPort;

	/**
	 * Starts listening on the specified port if doListen is set
	 */
	public SoapConnectionManager(final Class nodeClass, int port, boolean doListen) throws ConfigException
	{
		connections = new Hashtable();
		pendingConnections = new Hashtable();
		activeNodes = new ArrayList();
		newNodes = new ArrayList();

		attachmentFormat = AttachmentFormat.MIME;

		server = new HttpServer();
		// Data arrival creates the node, then stores node and connection with the remote address
		// as the key of both maps.
		server.addDataListener(new ValueListener()
		{
			public final void onValueChanged(HttpConnection con)
			{
				String id = con.getRemoteAddress();

				RemoteConnection node = RemoteConnection.createInstance(nodeClass, id, null, SoapConnectionManager.this);

				synchronized (pendingConnections)
				{
					pendingConnections.put(id, node);
				}

				synchronized (activeNodes)
				{
					activeNodes.add(node);
				}

				synchronized (connections)
				{
					connections.put(id, con);
				}
			}
		});

		server.addResultListener(new ResultListener()
		{
			// Results for an address that has no node are dropped.
			public final void onResult(HttpConnection con, HttpMessage msg, Hashtable attms)
			{
				String id = con.getRemoteAddress();

				RemoteConnection node = null;
				synchronized (pendingConnections)
				{
					node = (RemoteConnection) pendingConnections.get(id);
				}

				if (node != null)
				{
					node.receiveDataInternal(msg, attms);
				}
			}
		});

		server.addStatusListener(new StatusListener()
		{
			public final void onEvent(HttpConnection con)
			{
				String id = con.getRemoteAddress();
				RemoteConnection node = null;
				synchronized (pendingConnections)
				{
					node = (RemoteConnection) pendingConnections.get(id);
				}

				if (node != null)
				{
					node.timeoutInternal();
				}
			}
		});

		server.addProgressListener(new RequestListener()
		{
			// Disconnect removes the node from both node structures and removes the connection
			// entry, even when no node was known for the address.
			public final void handle(HttpConnection con)
			{
				String id = con.getRemoteAddress();
				RemoteConnection node = null;
				synchronized (pendingConnections)
				{
					node = (RemoteConnection) pendingConnections.get(id);
				}

				if (node != null)
				{
					node.disconnectInternal();
					synchronized (pendingConnections)
					{
						pendingConnections.remove(id);
					}

					synchronized (activeNodes)
					{
						activeNodes.remove(node);
					}
				}

				synchronized (connections)
				{
					connections.remove(id);
				}

			}
		});

		server.addExceptionListener(new ErrorListener()
		{
			// The error path removes the node but leaves the connection entry in place, so
			// closeAll still stops that connection.
			public final void onError(HttpConnection con, Exception e)
			{
				String id = con.getRemoteAddress();
				RemoteConnection node = null;
				synchronized (pendingConnections)
				{
					node = (RemoteConnection) pendingConnections.get(id);
				}

				if (node != null)
				{
					node.disconnectInternal();
					synchronized (pendingConnections)
					{
						pendingConnections.remove(id);
					}

					synchronized (activeNodes)
					{
						activeNodes.remove(node);
					}
				}

				e.printStackTrace();
			}
		});

		this.serverPort = port;
		if (doListen)
		{
			listen();
		}
	}

	public final void listen() throws ConfigException
	{
		server.listen(serverPort);
	}

	/**
	 * Copies the connections under the lock and stops each one outside it, so callbacks that
	 * remove entries during stop don't alter the iteration.
	 */
	public final void closeAll() throws ConfigException
	{
		server.stop();
		// stop all open connections as well

		List cons = null;
		synchronized (connections)
		{
			cons = new ArrayList(connections.values());
		}

		for (Iterator it = cons.iterator(); it.hasNext();)
		{
			HttpConnection con = (HttpConnection) it.next();
			con.stop();
		}
	}

	public final void onMessage(String address)
	{
		HttpConnection con = null;
		synchronized (connections)
		{
			con = (HttpConnection) connections.get(address);
		}

		if (con != null)
		{
			con.stop();
		}
	}

	/**
	 * Returns a snapshot and empties the queue atomically, so each node reported through onEvent
	 * is handed out exactly once.
	 */
	public final List drainNewNodes()
	{
		List l;
		synchronized (newNodes)
		{
			l = new ArrayList(newNodes);
			newNodes.clear();
		}

		return l;
	}

	public final void onEvent(RemoteConnection node)
	{
		synchronized (newNodes)
		{
			newNodes.add(node);
		}
	}

	/**
	 * Looks up the connection for the node's address; a message for an address with no connection
	 * is dropped.
	 */
	public synchronized final void onChange(HttpMessage msg, String id, Hashtable attms)
	{
		HttpConnection con = null;
		synchronized (connections)
		{
			con = (HttpConnection) connections.get(id);
		}
		if (null != con)
		{
			con.sendResponse(msg, attms, attachmentFormat);
		}

	}
}
