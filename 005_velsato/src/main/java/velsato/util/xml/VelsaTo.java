package velsato.util.xml;

public class VelsaTo extends XMLNode implements PropertyAcceptable,
		JCManagerAcceptable, SimulationAcceptable {
	/**
	 * Always returns "VelsaTo", whatever data the node holds.
	 */
	public String toString() {
		return "VelsaTo";
	}
}
