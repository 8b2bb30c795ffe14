package velsato.tools.FontEdit;

import java.util.List;
import java.util.Vector;

/**
 *  A named entity holding a list of EntityInstance elements.
 */
public final class JavaEntity
{
    /**
     *  The name of this JavaEntity.
     */
    public String name;

    /**
     *  List with EntityInstance elements.
     */
    private List items;

    /**
     *  Adds a EntityInstance element to this JavaEntity.
     */
    public final void addItem(EntityInstance instance)
    {
        // The list is created lazily; toString relies on it being a Vector.
        if (items == null)
            items = new Vector();

        items.add(instance);
    }

    /**
     *  Returns the name followed by one line per item.
     */
    public final String toString()
    {
        Vector items;
        String string = "JavaEntity (" + name + ")";

	   	// The cast holds because items is private and addItem only ever creates a Vector. For
	   	// example, name "a" with two items gives "JavaEntity (a)" followed by one tab-indented
	   	// line per item.
	   	if ((items = (Vector)this.items) != null)
			for (int i = 0; i < items.size(); i++)
				string += "\n\t" + items.get(i);

		return string;
    }
}
