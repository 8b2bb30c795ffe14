/*
 * TreeNode subclass that adds only a serial version id.
 */
package velsato.tools.MelodyEdit;

public 
class DefaultNode
extends velsato.tools.MelodyEdit.TreeNode
{       
	
	private static final long serialVersionUID = 1L;

}
