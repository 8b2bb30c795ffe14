/*
 * Parses a destination string of the form uri@host@path and builds a DeviceRequest from its URI
 * and path parts. The second constructor takes the three parts directly. toString rebuilds the
 * same three-part form, and equals and hashCode both compare that rendered string, so two specs
 * with the same uri, host and path are equal.
 */
package velsato.ide;

import velsato.editor.VelsaToException2;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Single destination host entry
 */
public final class DestinationSpec {
	public DeviceRequest target;
	private String uri;
	private String path;
	public String host;
	public DestinationSpec(String spec)
			throws URISyntaxException, DriverMessageException,
			VelsaToException2 {
		int pos = spec.indexOf("@");
		if (pos < 0)
			throw new URISyntaxException("Missing @ in destination string", "No @ found");
		
		uri = spec.substring(0, pos);
		// Only the first two @ split the string, so any later @ stays in the path: "u@h@a@b" gives
		// host "h" and path "a@b".
		int sep = spec.indexOf("@", pos + 1);
		if (sep < 0)
			throw new URISyntaxException("Missing @ in destination string", "No @ found");
		
		host = spec.substring(pos + 1, sep);
		path = spec.substring(sep + 1);
		URI u = new URI(uri);
		target = new DeviceRequest(u, path);
	}
	public DestinationSpec(String uri, String localhost, String path)
			throws URISyntaxException, DriverMessageException,
			VelsaToException2 {
		this.uri = uri;
		this.host = localhost;
		this.path = path;
		
		URI u = new URI(this.uri);
		target = new DeviceRequest(u, this.path);
	}
	
	@Override
	public String toString() {
		return uri + "@" + host + "@" + path;
	}
	
	public boolean equals(Object obj) {
		if (obj == this) 
            return true;
		else if (obj instanceof DestinationSpec)
			return toString().equals(((DestinationSpec)obj).toString());
		else
			return false;
	}
	
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
}
