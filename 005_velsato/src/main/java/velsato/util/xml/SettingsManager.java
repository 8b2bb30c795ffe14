package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * A SettingsManager is a container for any settings that have name/value
 * pairs. It can set, remove and retrieve any properties that are children.
 */
public abstract class SettingsManager extends XMLNode implements
		SimulationAcceptable {

	/**
	 * The properties within this container
	 */
	public Vector properties = new Vector();

	@Override
	public void add(XMLNode node) {
		super.add(node);
		if (node instanceof Setting) {
			Setting s = (Setting) node;
			// Matching relies on Setting.equals, so an equal Setting replaces the existing entry
			// in place and keeps its position.
			int spos = properties.indexOf(s);
			if (spos >= 0) {
				// A Setting with a null value deletes the matching entry from properties and
				// from the children, and is itself taken out of the children again.
				if (s.value == null) {
					super.remove((XMLNode) properties.remove(spos));
					super.remove(s);
					return;
				}
				properties.set(spos, s);
				return;
			}
			if (s.value != null)
				properties.add(s);
			else
				super.remove(s);
		}
	}

	/**
	 * Sets the value of the named property as one of the container children.
	 * If a property with the given name exists it is overwritten.
	 * 
	 * @return The property
	 */
	public Setting setProperty(String name, String value) {
		Setting s = new Setting(name, value);
		// Removing first leaves at most one Setting per name in both the children and properties.
		removeProperty(name);
		add(s);
		return s;
	}

	/**
	 * @return The String value of a certain property iff it exists or null if
	 *         not
	 */
	public String getProperty(String name) {
		// Searched from the end, so the most recently added Setting with that name wins.
		for (int i = properties.size() - 1; i >= 0; --i) {
			Setting property = (Setting) properties.get(i);
			if (property.name.equals(name))
				return property.value;
		}
		return null;
	}

	/**
	 * Removes the property with that name and returns true if it existed
	 */
	public boolean removeProperty(String name) {
		for (int i = properties.size() - 1; i >= 0; --i) {
			Setting property = (Setting) properties.get(i);
			if (property.name.equals(name)) {
				remove(property);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean remove(XMLNode child) {
		boolean remove;
		// properties is changed only when the child really was one of the children.
		if ((remove = super.remove(child)) && child instanceof Setting) {
			properties.remove(child);
		}
		return remove;
	}
}
