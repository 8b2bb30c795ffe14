package velsato.tools.PictureEdit;

/**
 * Tree node for a single value.
 */
public final class ValueNode extends TreeNode {
	private static final long serialVersionUID = 1L;

	public String name2, label;

	/**
	 * Shows the label when it is set, otherwise name2, which may also be null.
	 */
	public String toString() {
		if (label == null) {
			return this.name2;
		}
		return this.label;
	}

}
