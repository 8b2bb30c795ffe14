/*
 * Tree node that adds every child through the base class and also files ComponentGroup and
 * ValueNode children into two separate lists. Each list is created on first use. getGroups and
 * getValues return fresh arrays of those lists, or null when a list is absent or empty.
 */
package velsato.tools.PictureEdit;

import java.util.Vector;

/**
 * Tree node that collects component groups and values.
 */
public final class ComponentNode2 extends TreeNode {
	private static final long serialVersionUID = 1L;

	public String caption;

	public String path2;

	public String description;

	public String type;

	public String source;

	/**
	 * Access defaults to "rw" until it is assigned.
	 */
	public String access = "rw";

	public String note;

	/**
	 * the children may be groups and values
	 */
	public Vector valueChildren, groupChildren;

	public String toString() {
		return this.caption;
	}

	public final void addChild(TreeNode node) {

		// The base class gets every child first; children that are neither groups nor values
		// appear only there.
		super.addChild(node);
		if (node instanceof ComponentGroup) {
			addGroup((ComponentGroup) node);
		} else {
			if (node instanceof ValueNode) {
				addValue((ValueNode) node);
			}
		}
	}

	private void addGroup(ComponentGroup group) {
		// A null list means that no child of this kind has been added yet.
		if (groupChildren == null) {
			groupChildren = new Vector();
		}
		groupChildren.add(group);
	}

	private void addValue(ValueNode value) {
		if (valueChildren == null) {
			valueChildren = new Vector();
		}
		valueChildren.add(value);
	}

	public final ComponentGroup[] getGroups() {
		// Returns null, not an empty array, so callers must check for it before iterating.
		if (groupChildren == null || groupChildren.size() == 0) {
			return null;
		}
		Object array[] = groupChildren.toArray();
		ComponentGroup ans[] = new ComponentGroup[array.length];
		for (int i = 0; i < array.length; i++) {
			ans[i] = (ComponentGroup) array[i];
		}
		return ans;
	}

	public final ValueNode[] getValues() {
		if (valueChildren == null || valueChildren.size() == 0) {
			return null;
		}
		Object array[] = valueChildren.toArray();
		ValueNode ans[] = new ValueNode[array.length];
		for (int i = 0; i < array.length; i++) {
			ans[i] = (ValueNode) array[i];
		}
		return ans;
	}
}
