package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * One name/value pair of a SettingsManager. Two settings are equal when their names are equal,
 * so a new setting takes the place of the one with the same name.
 */
public class Setting extends XMLNode implements SimulationAcceptable {

	private static final long serialVersionUID = 1L;

	public String value;

	/**
	 * Used by the XML decoder, which sets name and value from the attributes.
	 */
	public Setting() {
	}

	public Setting(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public boolean equals(Object o) {
		return o instanceof Setting && name != null && name.equals(((Setting) o).name);
	}

	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
