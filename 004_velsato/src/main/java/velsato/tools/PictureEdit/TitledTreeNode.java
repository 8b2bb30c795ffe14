package velsato.tools.PictureEdit;

/**
 * A node in the tree-based, project file model.
 */
public class TitledTreeNode extends TreeNode
{
	private static final long serialVersionUID = 1L;

    /**
     * Title for this node.
     */
    public String title;

    /**
     * Text for this node.
     */
    public String text;

    /**
     * Default constructor.
     */
    public TitledTreeNode()
    {
		super();
    }

	/**
	 * Adds a new child to this node.
	 *
	 * @param child the new child to be added to this node.
	 */
    @Override
    public final void addChild(final TreeNode child)
    {
        // Links both directions: the child is listed here and its parent points to this node. The
        // method is final, so subclasses cannot drop either step.
        children.add(child);
        child.setParent(this);
    }

}
