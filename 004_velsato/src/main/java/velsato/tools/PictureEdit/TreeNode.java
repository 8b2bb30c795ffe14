package velsato.tools.PictureEdit;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
 * This class represents a node in a tree, holding its children and its parent.
 */
public class TreeNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The Node's children.
	 */
	public Vector children = new Vector();
	
	/**
	 * The Node's path
	 */
	public String path = "";

	/**
	 * The node's name
	 */
	public String name = "";

	/**
	 * The parent node.
	 */
	public TreeNode parent;

	/**
	 * Add a child.
	 */
	public void addChild(TreeNode node) {
		children.add(node);
		// The path is computed once, when the node is attached. Later renames or moves of an
		// ancestor do not update descendants.
		node.setParent(this);
	}
	
	/**
	 * Sets the parent.
	 */
	public final void setParent(TreeNode parent) {
		this.parent = parent;
		if (parent == null) {
			path = "";
		} else {
			// Uses parent.toString(), not parent.name. Example: a root with path "" whose toString
			// gives "root" yields a child path of "/root" on Unix.
			path = this.parent.path + File.separator + this.parent.toString();
		}
	}
	
	/**
	 * Returns the node's name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the node's name; subclasses may override this to change how the node appears in paths.
	 */
	public String toString() {
		return getName();
	}
		
	/**
	 * Finds the first node in this subtree that is an instance of the given class.
	 */
	public final TreeNode findNode(Class cls) {
		// Depth-first, pre-order. Returns null if no node in the subtree matches.
		if (cls.isInstance(this))
			return this;
		
		for (int i = 0; i < children.size(); i++) {
			TreeNode c = (TreeNode)children.get(i);
			TreeNode cr = c.findNode(cls);
			if (cr != null) {
				return cr; 
			}
		}
		
		return null;
	}

}
