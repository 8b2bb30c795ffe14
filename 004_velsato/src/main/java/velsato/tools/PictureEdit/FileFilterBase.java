package velsato.tools.PictureEdit;

import java.util.Vector;

/**
 * Base for elements whose children may include typed entries.
 */
public abstract class FileFilterBase extends PictureEditBase {

	private static final long serialVersionUID = 1L;

	/**
	 * Return the children that are typed entries.
	 */
	public final Vector getDataChildren() {
		// Returns a new vector on each call, so changes to it do not affect the children.
		Vector vector = new Vector();
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) instanceof TypedEntry)
				vector.add((TypedEntry) children.get(i));
		}
		return vector;
	}

	/**
	 * Also makes this element the target of typed entries. The parent is set after the child has
	 * been added.
	 */
	public final void addChild(final TreeNode child) {
		children.add(child);
		child.setParent(this);
		if (child instanceof TypedEntry)
			((TypedEntry) child).target = this;
	}

	/**
	 * Return type name.
	 */
	public abstract String getTypeName();

}
