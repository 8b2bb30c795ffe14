/*
 * Declares a subclass of TreeNode whose only addition is a serial version identifier.
 */
package velsato.tools.MelodyEdit;

public class MelodyParseException extends TreeNode {
    private static final long serialVersionUID = 1L;
}
