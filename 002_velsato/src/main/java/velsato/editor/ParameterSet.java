/*
 * Holds a named parameter set with public definition and kind fields plus string attributes,
 * stored and read by key.
 */
package velsato.editor;

import java.util.Collection;
import java.util.HashMap;

public final class ParameterSet {
	public String name;
	public NamedList definition;
	public MemberGroup kind;
	public HashMap attributes = new HashMap();

	/**
	 * A repeated key replaces the earlier value.
	 */
	public final void setAttribute(String key, String value) {
		this.attributes.put(key, value);
	}

	public final Collection getAttributeNames() {
		// Returns the map's live key set, not a copy.
		if (this.attributes != null) return this.attributes.keySet();
		return null;
	}

	public final String getAttribute(String key) {
		return (String) this.attributes.get(key);
	}
}
