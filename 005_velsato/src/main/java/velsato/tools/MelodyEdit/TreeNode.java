package velsato.tools.MelodyEdit;

public 
class TreeNode
implements java.io.Serializable
{
   
	private static final long serialVersionUID = 1L;
	public java.util.Vector children = new java.util.Vector();
	public TreeNode parent;
	public String path = "";
	public String name = "";
    
	public void addChild(TreeNode child) {
		children.add(child);
		child.setParent(this);
	}
    
	/**
	 * path is the parent's path plus the separator and the parent's name. A null parent gives
	 * "". Children that are already attached keep their old paths.
	 */
	public final void setParent(TreeNode parent) {
		this.parent = parent;
		if(parent == null)
			this.path = "";
		else
			this.path = this.parent.path + java.io.File.separator + this.parent.getName();
	}
    
     public String getName() {
        return name;
    }
    
	/**
	 * Depth-first, this node first. Returns null when no node in the subtree is an instance of c.
	 */
	public final TreeNode findDescendant(Class c) {
		if(c.isInstance(this))
			return this;
        
		for(int i=0; i<this.children.size(); i++) {
			TreeNode child = (TreeNode) this.children.get(i);
			TreeNode node = null;
			if((node = child.findDescendant(c)) != null)
				return node;
		}
		return null;
	}
    
}
