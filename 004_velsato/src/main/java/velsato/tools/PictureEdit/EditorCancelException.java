/*
 * A TreeNode subclass that adds only a fixed serialization version number.
 */
package velsato.tools.PictureEdit;

/**
 * Concrete TreeNode.
 *
 */
public final class EditorCancelException
        extends TreeNode {
    private static final long serialVersionUID = 1L;
}
