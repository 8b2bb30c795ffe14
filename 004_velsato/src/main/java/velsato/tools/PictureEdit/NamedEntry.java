package velsato.tools.PictureEdit;

/**
 * Holds a key and a value.
 */
public final class NamedEntry extends TreeNode
{
    private static final long serialVersionUID = 1L;
    /**
     * Public and unchecked; either field may be null.
     */
    public String key;
	public String value;
}
