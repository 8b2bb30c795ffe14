package velsato.tools.FontEdit;

import java.util.List;

/**
 *  A named reference to a list.
 */
public final class ListReference
{
    /**
     *  Creates a new ListReference instance; the arguments are not stored.
     *
     *  @param name an identifier or <CODE>null</CODE>.
     *  @param components a List of elements.
     */
    public ListReference(final String name, final List components)
    {
    }
}
