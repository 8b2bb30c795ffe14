/*
 * Final TreeNode subtype with no members beyond a fixed serialization version.
 */
package velsato.tools.MelodyEdit;

public final class SerializableElement extends TreeNode {
	private static final long serialVersionUID = 1L;
}
