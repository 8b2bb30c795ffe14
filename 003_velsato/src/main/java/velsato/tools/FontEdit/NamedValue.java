package velsato.tools.FontEdit;

/**
 *  A tree node holding a name and a value.
 */
public final class NamedValue extends TreeNode
{
    /**
     * A fixed value keeps the serialized form compatible while the fields stay unchanged.
     */
    private static final long serialVersionUID = 1L;

    public String name4;
    public String value;
}
