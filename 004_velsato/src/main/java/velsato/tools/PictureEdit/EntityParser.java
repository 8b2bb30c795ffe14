/*
 * Reads an entity XML element through an unmarshalling context and adds Library items to an
 * ItemList, creating the list when none is given. parseEntity reads the element's attributes,
 * steps past its start tag, then hands each child to a helper: launcher children go to
 * parseLauncher, libraries children to parseLibraries, and any other child is consumed by
 * CompatibilityTools.buildString. Each helper consumes its own start and end tags, so the loop
 * resumes at the next sibling. The namespace field, null from the constructor, is passed to every
 * context call.
 */
package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class EntityParser
{
	private String namespace;
	public EntityParser()
	{
		namespace = null;
	}
	/**
	 * Attributes are read while the context still sits on the launcher start tag, before
	 * parsePastStartTag moves past it.
	 */
	private final void parseLauncher(final IUnmarshallingContext ctx, final ItemList data)
	throws XMLException
	{
		if (ctx.hasAttribute(namespace, "type") && ctx.hasAttribute(namespace, "class"))
		{
			final String type = ctx.attributeText(namespace, "type");
			final String launcherClass = ctx.attributeText(namespace, "class");
			ctx.parsePastStartTag(namespace, "launcher");

			if (type.equals("vmlauncher"))
			{
				final StringCollector arguments = new StringCollector();
				if (ctx.isAt(namespace, "args"))
				{
					ctx.parsePastStartTag(namespace, "args");
					// Each value child's text is added in document order; an args element with no
					// value children adds nothing.
					while(ctx.isAt(namespace, "value"))
					{
						ctx.parsePastStartTag(namespace, "value");
						arguments.addItem(ctx.accumulateText());
						ctx.parsePastEndTag(namespace, "value");
					}
					ctx.parsePastEndTag(namespace, "args");
				}
			}
			else if (type.equals("applicationlauncher"))
			{
				new Placeholder();
				final Object boot = null;
			}
		}
		else
			ctx.parsePastStartTag(namespace, "launcher");
        // Both branches share this end-tag step.
        ctx.parsePastEndTag(namespace, "launcher");
	}
	
	private void parseLibraries(final IUnmarshallingContext ctx, final ItemList data)
	throws XMLException
	{
        ctx.parsePastStartTag(namespace, "libraries");
        // Each library child adds one Library to data, in document order; an empty libraries
        // element adds none.
        while (ctx.isAt(namespace, "library"))
        {
			final Library library = new Library();
			if (ctx.hasAttribute(namespace, "dir"))			ctx.attributeText(namespace, "dir");
			if (ctx.hasAttribute(namespace, "location"))	ctx.attributeText(namespace, "location");
			if (ctx.hasAttribute(namespace, "name"))		ctx.attributeText(namespace, "name");
			data.add(library);
			ctx.parsePastStartTag(namespace, "library");
			ctx.parsePastEndTag(namespace, "library");
        }
        ctx.parsePastEndTag(namespace, "libraries");
	}		
	
	public ItemList parseEntity(ItemList data, IUnmarshallingContext ctx)
	throws XMLException
	{
		// With null input the new list is what the caller gets back.
		if (data == null)
		{
			data = new ItemList();
		}
		
        if (ctx.isAt(namespace, "entity"))
        {
			final String name;
        	if (ctx.hasAttribute(namespace, "name"))
			{
				name = ctx.attributeText(namespace, "name");
			}
			if (ctx.hasAttribute(namespace, "maxmemory"))
			{
				ctx.attributeText(namespace, "maxmemory");
			}
			if (ctx.hasAttribute(namespace, "minmemory"))
			{
				ctx.attributeText(namespace, "minmemory");
			}
			// A Library entry is added only when all three attributes are present.
			if (ctx.hasAttribute(namespace, "core") &&
			    ctx.hasAttribute(namespace, "location") &&
				ctx.hasAttribute(namespace, "dir"))
			{
				final String core, location;
				final String dir;
				core =     ctx.attributeText(namespace, "core");
				final Library entry = new Library();
				location = ctx.attributeText(namespace, "location");
				dir = 	   ctx.attributeText(namespace, "dir");
				
				data.add(entry);
			}
			ctx.parsePastStartTag(namespace, "entity");
			// Children are dispatched until the context reports the end of the entity element.
			while (!ctx.isEnd())
			{
	            if (ctx.isAt(namespace, "launcher"))
	                parseLauncher(ctx, data);
				else if (ctx.isAt(namespace, "libraries"))
				    parseLibraries(ctx, data);
	            else
	                CompatibilityTools.buildString(ctx);
			}
			ctx.parsePastEndTag(namespace, "entity");
        }
		else
		{
		    // A non-entity element is skipped and data is returned without additions.
		    CompatibilityTools.buildString(ctx);
		}
		return data;
	}

}
