package velsato.util.profile.deprecated.xml;

import java.util.Vector;

/**
 * The properties section of a profile: Entry children, directly or inside a Group.
 */
public class Properties extends XMLNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Collects the Entry children and the entries of the Group children, in document order, into
	 * a new Vector on each call.
	 */
	public Vector getEntries() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof Entry) {
				v.add(child);
			} else if (child instanceof Group) {
				v.addAll(((Group) child).getEntries());
			}
		}
		return v;
	}
}
