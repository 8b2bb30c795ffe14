package velsato.tools.MelodyEdit;

import java.util.Vector;

/**
 * The properties group serves as group to build the xml file like it should be (<properties>...</properties>).
 */
public class PropertiesGroup extends TreeNode {

    private static final long serialVersionUID = 1L;

    /** Returns a human-readable string representing this properties group. */
    public String toString() {
        return "Properties";
    }

    /**
     * Returns all properties of this properties group, including the
     * properties of its choices.
     * @return Vector which contains all properties of this properties group.
     */
    public final Vector collectProperties() {

	Vector allProperties = new Vector();
	// Keeps child order. Choices contribute their own collected properties; children of other
	// types are skipped.
	for (int i = 0; i < children.size(); i++)
	    // add all properties that were chosen
	    if (children.get(i) instanceof Choice)
		allProperties.addAll(((Choice) children.get(i)).collectProperties());
        
	    // add all properties 
	    else if (children.get(i) instanceof Property)
		allProperties.add((Property) children.get(i));

	return allProperties;
    }

}
