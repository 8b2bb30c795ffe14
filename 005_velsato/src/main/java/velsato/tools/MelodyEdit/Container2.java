package velsato.tools.MelodyEdit;

/**
 * A pure <I>structural</I> node.
 * It is used to contain other nodes in the tree.
 * 
 */
public class Container2 extends TreeNode {
	
	/**
	 *  The default serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This field contains the label or user presentable name for
	 * this container.
	 * 
	 */
	public String label;
	
	/**
	 * This field contains the container's text.
	 * 
	 */
	public String text;
	

	/**
	 * Adds the specified node and updates it's parent.
	 * 
	 * @param child A new child for this container
	 */
	@Override
	public final void addChild(TreeNode child) {
		// The parent link is set on every add. The child is not removed from any container it was
		// in before.
		children.add(child);
		child.setParent(this);
	}

}
