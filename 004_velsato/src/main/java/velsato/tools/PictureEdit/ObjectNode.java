package velsato.tools.PictureEdit;

/**
 * A tree node subclass.
 */
public class ObjectNode extends TreeNode {

	/**
	 * Explicit serialVersionUID, because TreeNode is Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
}
