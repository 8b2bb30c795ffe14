package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class VelsaTo extends XMLNode implements PropertyAcceptable,
		JCManagerAcceptable, SimulationAcceptable {
	/**
	 * Always returns "VelsaTo", whatever data the node holds.
	 */
	public String toString() {
		return "VelsaTo";
	}
}
