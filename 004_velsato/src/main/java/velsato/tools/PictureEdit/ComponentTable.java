/*
 * Holds two collections that are created only on first use: a list of NamedItem objects searched
 * in order by name, and a map of ModelLink objects keyed by their name. Both start as null, so
 * hasItems and hasByName report whether anything was added, and the lookups return null until
 * then.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class ComponentTable
{
	public final boolean hasItems()
	{
		return (items != null) ? true : false;
	}
	
	public final void addItem(NamedItem item)
	{
		if (!hasItems())
			items = new ArrayList();
		
		items.add(item);
	}
	
	public final NamedItem findItem(String name)
	{
		if (hasItems())
			for (Iterator it = items.iterator(); it.hasNext(); )
			{
				NamedItem item = (NamedItem)it.next();
				// The first match in insertion order wins.
				if (item.name.equals(name))
					return item;
			}
		
		return null;
	}

	public final boolean hasByName()
	{
		return (byName != null) ? true : false;
	}
	
	public final List listEntries()
	{
		// Returns a new list, so changing it does not change the map; its order follows the
		// HashMap.
		return (byName != null) ? new ArrayList(byName.values()) : null;
	}
	
	public final void putEntry(ModelLink link)
	{
		if (!hasByName())
			byName = new HashMap();
		
		// A link whose name is already present replaces the earlier one.
		byName.put(link.name, link);
	}
	
	public final ModelLink getEntry(String name)
	{
		return (hasByName()) ? (ModelLink)byName.get(name) : null;
	}
	
	public List items;
	private HashMap byName;
}
