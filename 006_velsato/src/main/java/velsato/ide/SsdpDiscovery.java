package velsato.ide;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import velsato.editor.VelsaToException2;
import velsato.util.profile.ProfileIdentifier;

/**
 * SSDP (UPnP) search for devices on an ethernet port: sends an M-SEARCH for a search target from
 * the port's active address and takes each answer whose SERVER header carries a profile vendor
 * string ("name|build|revision") as a device at the sender's address. Each answer is handed to
 * the device found listeners on its own thread (ProjectLoaderThread); discover returns when all
 * are done. The group address and port come from the port's settings "ssdp.address" and
 * "ssdp.port".
 */
public final class SsdpDiscovery
{
	private static final LogRegistry LOG = LogRegistry.getLogger("velsato.framework.comm");

	/** the search targets offered in the settings */
	private static final String[] TARGETS = { "upnp:rootdevice", "ssdp:all" };

	private static final List listeners = new Vector();

	public static String[] getTargets()
	{
		return (String[]) TARGETS.clone();
	}

	public final void addListener(DeviceFoundListener listener)
	{
		listeners.add(listener);
	}

	public final void removeListener(DeviceFoundListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners about a device found; newest listener first, so a listener may remove
	 * itself.
	 */
	public static void processRequest(DeviceRequest request)
	{
		for (int i = listeners.size() - 1; i >= 0; i--) {
			((DeviceFoundListener) listeners.get(i)).onDeviceFound(request);
		}
	}

	/**
	 * Searches for target on port and waits timeout milliseconds for answers. With a request
	 * given, only an answer equal to it is reported.
	 */
	public final void discover(int timeout, String target, EthernetPort port, DeviceRequest request) throws IOException
	{
		InetAddress group = InetAddress.getByName(port.properties.get("ssdp.address", "239.255.255.250"));
		int groupPort = port.properties.getInt("ssdp.port", 1900);
		List threads = new ArrayList();
		MulticastSocket socket = new MulticastSocket(new InetSocketAddress(port.getActiveAddress(), 0));
		try {
			byte[] search = createSearch(group.getHostAddress() + ":" + groupPort, target, timeout).getBytes("US-ASCII");
			socket.send(new DatagramPacket(search, search.length, group, groupPort));
			long end = System.currentTimeMillis() + timeout;
			byte[] buffer = new byte[2048];
			for (long left = timeout; left > 0; left = end - System.currentTimeMillis()) {
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.setSoTimeout((int) left);
				try {
					socket.receive(answer);
				}
				catch (SocketTimeoutException e) {
					break;
				}
				DeviceRequest found = parseAnswer(new String(answer.getData(), 0, answer.getLength(), "US-ASCII"),
						answer.getAddress().getHostAddress(), port);
				if (found != null && (request == null || request.equals(found))) {
					Thread thread = new ProjectLoaderThread(this, found);
					threads.add(thread);
					thread.start();
				}
			}
		}
		finally {
			socket.close();
		}
		for (int i = 0; i < threads.size(); i++) {
			try {
				((Thread) threads.get(i)).join();
			}
			catch (InterruptedException e) {
				break;
			}
		}
	}

	/**
	 * The M-SEARCH request; MX, the answer delay, is the timeout in whole seconds (at least 1).
	 */
	public static String createSearch(String host, String target, int timeout)
	{
		return "M-SEARCH * HTTP/1.1\r\n"
			+ "HOST: " + host + "\r\n"
			+ "MAN: \"ssdp:discover\"\r\n"
			+ "MX: " + Math.max(1, timeout / 1000) + "\r\n"
			+ "ST: " + target + "\r\n"
			+ "\r\n";
	}

	/**
	 * The device an answer names: the profile of its SERVER header (one of its blank separated
	 * tokens, or else the whole value) at the sender's address; null for an answer that is not "200 OK"
	 * or names no profile.
	 */
	public static DeviceRequest parseAnswer(String answer, String sender, TargetDevice port)
	{
		StringTokenizer lines = new StringTokenizer(answer, "\r\n");
		if (!lines.hasMoreTokens() || lines.nextToken().indexOf(" 200 ") < 0) {
			return null;
		}
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			int colon = line.indexOf(':');
			if (colon < 0 || !line.substring(0, colon).trim().equalsIgnoreCase("SERVER")) {
				continue;
			}
			String server = line.substring(colon + 1).trim();
			ProfileIdentifier profile = null;
			for (StringTokenizer tokens = new StringTokenizer(server, " "); profile == null && tokens.hasMoreTokens();) {
				profile = toProfile(tokens.nextToken());
			}
			if (profile == null) {
				profile = toProfile(server);
			}
			if (profile == null) {
				return null;
			}
			try {
				return new DeviceRequest(profile, new URI("http", sender, null, profile.getURIFragment()), port);
			}
			catch (URISyntaxException e) {
				return new DeviceRequest(profile, null, port);
			}
		}
		return null;
	}

	private static ProfileIdentifier toProfile(String vendorString)
	{
		if (vendorString.indexOf('|') < 0) {
			return null;
		}
		try {
			return new ProfileIdentifier(vendorString);
		}
		catch (VelsaToException2 e) {
			if (LOG.isEnabled()) {
				LOG.debug("SSDP: no profile in " + vendorString);
			}
			return null;
		}
	}
}
