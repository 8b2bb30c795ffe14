package velsato.tools.MelodyEdit;

/**
 * Declares nothing beyond TreeNode except its serial version UID.
 */
public final class ParseWarning extends TreeNode
{
    /** Default serial version UID. */
    private static final long serialVersionUID = 1L;
}
