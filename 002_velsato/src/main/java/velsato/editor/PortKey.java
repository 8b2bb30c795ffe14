/*
 * Keys compare equal when their ports are equal and their names are equal, where two null names
 * also match; label takes no part in equality.
 */
package velsato.editor;

import velsato.ide.NavigatorEntry;

/**
 * Key made of a port and an optional name.
 */
public final class PortKey {

	public NavigatorEntry port;
	
	public String name;
	
	public String label;
	
	public PortKey(NavigatorEntry port, String n) {
		this.port = port;
		name = n;
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
            return true;
        }
        if (!(obj instanceof PortKey)) {
            return false;
        }
        PortKey key = (PortKey) obj;
        // Throws NullPointerException if this key's port is null, since equals is called on it
        // directly.
        if (!port.equals(key.port)) {
            return false;
        }
        
        if (name != null) {
            return name.equals(key.name);
        }
        return key.name == null;
	}

}
