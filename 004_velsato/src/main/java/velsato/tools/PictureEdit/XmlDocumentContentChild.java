package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Content item built from a parsed string, with child nodes matched against existing items.
 * 
 */
public final class XmlDocumentContentChild implements ContentItem
{
	/**
	 * Constructs <code>XmlDocumentContentChild</code>.
	 * 
	 * @param parent -- parent of node.
	 * @param name -- content string to parse.
	 * @param item -- source of existing child items.
	 * @throws EditFailure if content cannot be parsed.
	 */
	public XmlDocumentContentChild(ContentItem parent, String name, ItemSource item)
		throws EditFailure
	{
		this.name = name;
		
		String rootName;
		XmlContentParser ds = new XmlContentParser();
		try
		{
			ds.parse(this.name);
			childNames = ds.getElements(0);
			
			List children = new ArrayList();
			
			List existingChildren;
			// Without existing items the node keeps no children, although childNames is already
			// set.
			if ((existingChildren = item.getItems()) == null || existingChildren.isEmpty())
				return;

			// -- look for children in specified list -- //
			for (int i=0; i<childNames.length; i++)
			{
				XmlContentParser ds2 = new XmlContentParser();
				try
				{
					ds2.parse(childNames[i]);
					rootName = ds2.rootName;

					// only the first item with a matching label becomes a child
					Iterator it = existingChildren.iterator();
					while (it.hasNext())
					{
						ItemSource itemTmp = (ItemSource)it.next();
						if (rootName.equals(itemTmp.getLabel()))
						{
							// Children are built recursively, each matched against the item whose
							// label equals its root name.
							children.add(new XmlDocumentContentChild(this, childNames[i], itemTmp));
							break;
						}
					}
				}
				catch (Exception e)
				{
					// Any failure while building a child, including in deeper nodes, surfaces as
					// EditFailure.
					throw new EditFailure(e);
				}
			}
			this.children = (ContentItem[])children.toArray(new ContentItem[children.size()]);
		}
		catch (Exception e)
		{
			throw new EditFailure(e);
		}
	}
	
	public String name;
	private String[] childNames;
	private ContentItem[] children;
}
