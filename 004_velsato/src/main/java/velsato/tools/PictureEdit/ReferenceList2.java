package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;

public final class ReferenceList2
{
	/** Referenced items; names not yet resolved are stored as strings. */
	private ArrayList items = new ArrayList();
	/** Reference lists resolved together with this list. */
	private ArrayList handlers = new ArrayList();
	private ArrayList hooks = new ArrayList();
	/**
	 * addName keeps the names unique, in the order they were first added.
	 */
	public ArrayList names = new ArrayList();

	public final void addItem(final Object o)
	{
		items.add(o);
	}
	
	public final void addName(final String name)
	{
		if(!names.contains(name))
			names.add(name);
	}
	
	public final void addHandler(final ReferenceList handler)
	{
		handlers.add(handler);
	}

	public final void addHook(final LazyReference hook)
	{
		hooks.add(hook);
	}

	/** Resolve link references. Checks each unidentified reference
	* in this list against the items in the specified component;
	* all links that match one of the items have their reference
	* replaced by the matching item. A reference can only resolve
	* to a single instance, even if multiple identically named
	* instances exist. Afterwards the registered handlers and hooks
	* are resolved against the same component.
	*/
	public final void resolve(final ComponentTable usedt)
	{
		ComponentTable usedsym = usedt;
		// search item references by table holder
		referenceloop: for(int i = 0; i < items.size(); i++)
		{
			Object ref = items.get(i);
			// Only strings are unresolved names. Resolved objects are skipped, so resolve can run
			// again after more names become known.
			if(!(ref instanceof String))
				continue;

			// have string element: does this refer to a table item?
			String ref2 = (String) ref;
			// Table items are searched before entries by name, and the first match wins.
			if(usedsym.hasItems())
			{
				Iterator citer = usedsym.items.iterator();
				NamedItem item;
				while(citer.hasNext())
				{
					item = (NamedItem) citer.next();
					if(ref2.equals(item.name))
					{
						// Replacing at the same index keeps the list size and order, so i stays
						// valid for the rest of the loop.
						items.remove(i);
						items.add(i, item);
						continue referenceloop;
					}
				}
			}

			if(!usedsym.hasByName())
				continue;			
			Iterator iter = usedt.listEntries().iterator();
			while(iter.hasNext())
			{
				ModelLink ref3 = (ModelLink) iter.next();
				if(ref2.equals(ref3.name))
				{
					items.remove(i);
					items.add(i, (Object) ref3);
					continue referenceloop;
				}
			}
		}
		
		// Handlers and hooks run after this list's own items, in registration order, even when
		// some names stayed unresolved.
		for(int i = 0; i < handlers.size(); i++)
		{
			ReferenceList r = (ReferenceList) handlers.get(i);
			r.resolveReferences(usedt);
		}
			
		for(int i = 0; i < hooks.size(); i++)
		{
			LazyReference lr = (LazyReference) hooks.get(i);
			lr.resolveReference(usedt);
		}
	}
}
