/*
 * A TreeNode subtype that adds only a fixed serialVersionUID.
 */
package velsato.tools.PictureEdit;

public final class ProfileDocument extends TreeNode {

    private static final long serialVersionUID = 1L;

    public ProfileDocument() {
    }
}
