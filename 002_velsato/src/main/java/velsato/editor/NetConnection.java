package velsato.editor;

import java.net.InetAddress;
import java.util.Hashtable;

/**
 * Connects to a host and forwards the events of the connection to a session
 * created from the given session class.
 */
public class NetConnection implements SessionListener {
	//{{{ public NetConnection(Class sessionClass, String host, int port,String appid, boolean autoConnect) throws ConfigException
	
	public NetConnection(final Class sessionClass, String host, int port,
			final String appid, boolean autoConnect) throws ConfigException {
		// Listeners are registered before any connect, so events from autoConnect are not lost.
		connection = new SocketConnector();
		setupListeners(sessionClass, appid);
		this.port = port;
		hostDNS = host;
		if(autoConnect) connect();
	}
	//}}}
	
	//{{{ public void connect() throws ConfigException{

	public final void connect() throws ConfigException {
		// With a local port set, the connection binds to it and prefers inetAddress over the host
		// name. Otherwise only the host name and port are used.
		if (localPort > -1)
		{
			if (inetAddress!=null)
			{
				connection.connect(inetAddress, port, localPort);
				return;
			}
			connection.connect(hostDNS, port, localPort);
			return;
		}
		connection.connect(hostDNS, port);
	}
	//}}}
	
	//{{{ private void setupListeners(final Class sessionClass, final String appid) {
	private void setupListeners(final Class sessionClass, final String appid) {
		connection.addDataListener(new ValueListener() {
			//{{{ public final void onValueChanged(HttpConnection http)
			public final void onValueChanged(HttpConnection http) {
				String address = http.getRemoteAddress();
				// The session is created from sessionClass with the remote address and appid, then
				// stored before the channel.
				setSession(NetConnection.this, RemoteConnection.createInstance(sessionClass,address, appid, NetConnection.this));
				setChannel(NetConnection.this, http);
			}
			//}}}
		});
		connection.addResultListener(new ResultListener() {
			//{{{ public final void onResult(HttpConnection http, HttpMessage message, Hashtable content)
			public final void onResult(HttpConnection http, HttpMessage message, Hashtable content) {
				// The remaining handlers use the session set by the data listener; until then
				// getSession returns null.
				getSession(NetConnection.this).receiveDataInternal(message,content);
			}
			//}}}
		});
		connection.addStatusListener(new StatusListener() {
			public final void onEvent(HttpConnection http) {
				// A status event is treated as a session timeout.
				getSession(NetConnection.this).timeoutInternal();
			}
		});
		connection.addProgressListener(new RequestListener() {
			public final void handle(HttpConnection http) {
				getSession(NetConnection.this).disconnectInternal();
			}
		});
		connection.addExceptionListener(new ErrorListener() {
			public final void onError(HttpConnection http,Exception ex) {
				// Both progress and exception events end the session. Only the exception is also
				// printed.
				RemoteConnection current = getSession(NetConnection.this);
				if (current != null) current.disconnectInternal();
				ex.printStackTrace();
			}
		});
	}
	//}}}
	
	//{{{ public final void onMessage(String notification) 
	public final void onMessage(String notification) {
		// The notification text is ignored; any message stops the channel.
		channel.stop();
	}
	//}}}
	
	//{{{ public final synchronized void onChange(HttpMessage message, String action, Hashtable content)
	public final synchronized void onChange(HttpMessage message, String action, Hashtable content) {
		// Synchronized on this connection, so responses are sent one at a time, using the current
		// encoding (MIME by default).
		channel.sendResponse(message,content,encoding);
	}
	//}}}
	
	//{{{ public final void onEvent(RemoteConnection s) 
	public final void onEvent(RemoteConnection s) {

	}
	//}}}

	//{{{ public static RemoteConnection setSession(NetConnection target,RemoteConnection session)

	public static RemoteConnection setSession(NetConnection target,RemoteConnection session) {
		// Static accessors let the anonymous listeners read and replace this connection's fields.
		target.session = session;
		return session;
	}
	//}}}
	//{{{ public static HttpConnection setChannel(NetConnection target,HttpConnection channel)
	public static HttpConnection setChannel(NetConnection target,HttpConnection channel) {
		target.channel = channel;
		return channel;
	}
	//}}}
	//{{{ public static RemoteConnection getSession(NetConnection target)
	public static RemoteConnection getSession(NetConnection target) {
		return target.session;
	}
	//}}}
	//{{{ Instance variables
	public RemoteConnection session;
	private HttpConnection channel;
	private SocketConnector connection;
	public AttachmentFormat encoding = AttachmentFormat.MIME;
	private String hostDNS;
	private InetAddress inetAddress;
	private int port;
	private int localPort = -1;
	//}}}
}
