/*
 * Named group of property entries; getEntries builds a new vector of the Entry children in child
 * order, without using the entries field.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

public class Group extends XMLNode {
    
	private static final long serialVersionUID = 1L;

	public Vector entries;

	public String icon;

	public String toString() {
		return name;
	}

	public Vector getEntries() {
		Vector v = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof Entry) {
				v.add((Entry) children.get(i));
			}
		}
		return v;
	}
}
