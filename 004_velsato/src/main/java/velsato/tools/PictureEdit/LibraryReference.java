/*
 * TreeNode whose toString joins the inherited name and its label.
 */
package velsato.tools.PictureEdit;

public final class LibraryReference extends TreeNode
{
    private final static long serialVersionUID = 1L;

	public String label;
	public String toString()
	{
		return "Library " + name + ", " + label;
	}
}
