package velsato.tools.PictureEdit;

import java.util.Vector;

/**
 * This class represents root node for properties on tree.
 *
 */
public class PropertySheet extends TreeNode
{
	private static final long serialVersionUID = 1L;
	
    public String toString() { return "Properties"; }
 
    /**
     * Returned list of collected properties.
     */
    public final Vector collectProperties()
    {
		Vector ret = new Vector();
		
       	// Groups are expanded through their own collectProperties, and other child types are
       	// skipped. The result follows child order.
       	for(int i=0; i<children.size(); i++)
       	{
       		if (children.get(i) instanceof PropertyGroup)
       			ret.addAll(((PropertyGroup)children.get(i)).collectProperties());
       		else if (children.get(i) instanceof Property)
       			ret.add((Property)children.get(i));
       	}
       	
       	return ret;
    }
}
