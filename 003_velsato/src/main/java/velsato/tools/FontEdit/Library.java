package velsato.tools.FontEdit;

/**
 *  A class that maps the library structure.
 */
public final class Library extends TreeNode
{
    private static final long serialVersionUID = 1L;

    public String description;

    /**
     *  Returns the string representation of this Library.
     */
    public final String toString()
    {
        // A null description is printed as "null" by string concatenation.
        return "Library " + name + ", " + description;
    }
}
