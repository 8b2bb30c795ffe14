package velsato.tools.FontEdit;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
 *  BaseNode class. Holds a number of children. The parent node is used
 *  for generating the path of this node.
 * 
 */
public class BaseNode implements Serializable {
		
	private static final long serialVersionUID = 1L;
	
	/* the reference to the owner */
    public BaseNode parent;

    /* the name and path of the node */
    public String name, path;

    /* the children */
    public Vector children;
    
    public BaseNode() {
        children = new Vector();
        name = path = "";
    }

    /**
     *  Add a new node to the list of nodes:
     */
    public void addChild(final BaseNode item) {
        children.add(item);
        item.setParent(this);
    }

    public final void setParent(final BaseNode obj) {
        parent = obj;
        if(obj == null) {
            path = "";
        } else {
            path = parent.path + File.separator +
                parent.toString();
        }                
    }
    
    /**
     *  Get the name of the node.
     */
    public String getName() {
        return name;
    }
    
    /**
     *  Find this node or the first descendant that is an instance of the given class.
     */    
    public final BaseNode findDescendant(final Class clazz) {
        
        if(clazz.isInstance(this))
            return this;
        
        /* go deeper */
        for(int i = 0; i < children.size(); i++) {
            final BaseNode t = (BaseNode) children.get(i);
            final BaseNode n = t.findDescendant(clazz);
            if(n != null) return n;
        }
        
        return null;
    }
}
