package velsato.util.profile.deprecated.xml;

import java.util.Vector;

/**
 * The components section of a simulation: its SimulationComponent children.
 */
public class Components extends XMLNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Collects the SimulationComponent children in order into a new Vector on each call.
	 */
	public Vector getComponents() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof SimulationComponent) {
				v.add(children.get(i));
			}
		}
		return v;
	}
}
