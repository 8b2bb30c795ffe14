package velsato.editor;

/**
 * A node of a layout application: an AttributedNode that can be copied, reset and refreshed, and
 * that is managed by an entity (its editor).
 */
public interface ModelNode extends AttributedNode {

	/**
	 * Returns the object that is managing this node.
	 */
	public Copyable getEntity();

	/**
	 * Sets the object that is managing this node.
	 */
	public void attach(Copyable entity);

	/**
	 * Returns the qualified name of the layout component that defines this node.
	 */
	public String getLabel();

	/**
	 * Drops the cached state of this node and its children.
	 */
	public void refresh();

	/**
	 * Disposes this node and its children.
	 */
	public void reset();

	/**
	 * Returns a copy of this node, or null when it is disposed.
	 */
	public Object clone();
}
