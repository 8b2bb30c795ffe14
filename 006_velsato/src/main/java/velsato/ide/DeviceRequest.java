package velsato.ide;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.util.profile.ProfileIdentifier;

/**
 * A device request contains the profile identifier of a device, the port
 * where the device is available and a URI describing the address of the
 * device (if available).
 */
public final class DeviceRequest
{
	private ProfileIdentifier profile;
	private URI uri;
	private TargetDevice port;
	
	/**
	 * Maps port name to TargetDevice. It is shared by all instances and filled on first use.
	 */
	private static HashMap portCache;

	public DeviceRequest(ProfileIdentifier profile, URI uri, TargetDevice port)
	{
		this.profile = profile;
		this.uri = uri;
		this.port = port;
	}

	/**
	 * Create a device request from a URI. The port is looked up by its
	 * name.
	 *
	 * @throws DriverMessageException if no such port
	 */
	public DeviceRequest(URI uri, String port)
		throws VelsaToException2, DriverMessageException
	{
		this.uri = uri;
		if (portCache == null) {
			loadPorts(null);
			this.port = (TargetDevice)portCache.get(port);
		}
		else {
			this.port = (TargetDevice)portCache.get(port);
			// A missing port, or a cached FilePort that is no longer connected, triggers a reload
			// of the FileDriver ports only.
			if (this.port == null || this.port instanceof
				FilePort && !this.port.isConnected())
			{
				if (this.port != null)
					portCache.remove(this.port.getName());
				loadPorts(DriverRegistry.getDriver("FileDriver"));
				this.port = (TargetDevice)portCache.get(port);
			}
		}
		
		if (this.port == null)
			throw new DriverMessageException("No such port: " + port);
		// The URI must have a fragment, and '_' in it becomes '|' in the profile identifier.
		// Without a fragment, replace throws NullPointerException.
		profile = new ProfileIdentifier(uri.getFragment().replace('_', '|'));
	}

	/**
	 * With null, rebuilds the cache from all drivers. Otherwise it adds drv's ports, replacing
	 * entries with the same name.
	 */
	private static void loadPorts(DeviceDriver drv)
	{
		List ports;
		
		if (portCache == null)
			portCache = new HashMap();
		if (drv != null)
			ports = drv.getChildren();
		else {
			ports = DriverRegistry.getAllPorts();
			portCache.clear();
		}

		for (Iterator i = ports.iterator(); i.hasNext();) {
			TargetDevice port = (TargetDevice)i.next();
			portCache.put(port.getName(), port);
		}
	}
	
	public final ProfileIdentifier getProfile()
	{
		return profile;
	}
	
	public final URI getUri()
	{
		return uri;
	}
	
	public final TargetDevice getPort()
	{
		return port; 
	}
	
	@Override
	public final String toString()
	{
		if (uri != null)
			return uri.toString();
		else
			return profile.toString();
	}

	public final String getDisplayName()
	{
		if (uri == null)
			return profile.toString();
		else {
			String name;
			// Prefers the host, then the path, then the whole URI.
			return (name = uri.getHost()) != null ? name :
				uri.getPath() != null ? new File(uri.getPath()).toString() :
				uri.toString();
		}
	}
	
	@Override
	public final boolean equals(Object obj)
	{
		DeviceRequest r2;
		ProfileIdentifier p2;
		URI u2;

		if (obj == this)
			return true;
		else if (obj instanceof DeviceRequest) {
			r2 = (DeviceRequest)obj;
			p2 = r2.getProfile();
			u2 = r2.getUri();

			// A profile or URI that is null on this side is not compared, so a request with
			// neither equals any DeviceRequest. URIs are compared by their string form.
			if ((p2 == null || !p2.equals(profile)) && profile != null)
				return false;
			else if (uri != null
				&& (u2 == null || !u2.toString().equals(uri.toString())))
			{
				return false;
			}
			else
				return true;
		}
		else
			return false;
	}
}
