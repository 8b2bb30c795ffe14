package velsato.editor;

import java.util.ArrayList;
import java.util.List;

import velsato.util.component.LayoutImplementationContent;

/**
 * Layout node used to build up a tree of layout nodes.
 *
 */
public final class LayoutNode {

	/**
	 * Name of the layout node.
	 */
	public String name;

	/**
	 * Parent java class item, if any.
	 *
	 */
	private JavaClassItem parent;

	/**
	 * List of child nodes.
	 *
	 */
	public List children = new ArrayList();

	/**
	 * List of items of this node.
	 *
	 */
	public List items = new ArrayList();

	public String title;

	/**
	 * Kind of the node: 1 ordinary, 2 group, 4 frame.
	 */
	public int kind = 1;

	public String key;

	public String description;

	public boolean hidden = false;

	/**
	 * Layout implementation for this specific node.
	 *
	 */
	public LayoutImplementationContent layout;

	public final void setDescription(final String desc) {
		// Null or empty text keeps the previous description.
		if (desc != null && desc.length() > 0) {
			description = desc;
		}
	}

	/**
	 * Return the name of the layout node.
	 *
	 */
	@Override
	public final String toString() {
		// Null when no name was set.
		return name;
	}

	/**
	 * Get the explicit title for this layout element, or null if none is set.
	 *
	 */
	public final String getTitle() {
		if (title != null) {
			return title;
		}
		else {
			return null;
		}
	}

	/**
	 * Anything but "group" or "frame", including null, gives 1.
	 */
	public final void setKind(final String string) {
		if ("group".equals(string)) {
			kind = 2;
		}
		else if ("frame".equals(string)) {
			kind = 4;
		}
		else {
			kind = 1;
		}
	}

	/**
	 * Get the display name: the qualified name of the parent if there
	 * is one, else the name of this node.
	 *
	 * @return the display name of this node.
	 */
	public final String getDisplayName() {
		// A parent takes precedence, so the node's own name is shown only when it has none.
		if (parent != null) {
			return parent.getQualifiedName();
		}
		return name;
	}
}
