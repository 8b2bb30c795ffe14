package velsato.tools.FontEdit;

/**
 * A basic tree element.
 */
public class TreeElement extends BaseNode
{
    private static final long serialVersionUID = 1L;
    
    public String label;

    public String value;
    
    /**
     * Adds a child to this tree element.
     */
    public final void addChild(BaseNode child)
    {
        // The child is added first, then linked back to this element as its parent.
        children.add(child);
        child.setParent(this);
        
    }
}
