/*
 * Abstract subclass of TreeNode that declares no members of its own.
 */
package velsato.tools.PictureEdit;

abstract public class PictureEditBase extends TreeNode
{
}
