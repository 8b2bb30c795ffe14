package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Implements the configuration parser code for one instance configuration.
 */
public final class InstanceParser
{
    /**
     * The default namespace.
     */
    private String namespace;

    /**
     * The default constructor.
     */
	public InstanceParser()
	{
		this.namespace = null;
	}

  	/**
  	 * This constructor allows specifying a namespace.
  	 *
  	 * @param namespace the namespace.
  	 * @param version the version.
  	 * @param schemaLocation the location of the schema.
  	 */
    public InstanceParser(final String namespace,
                          final int version,
                          final String schemaLocation)
    {
        // version and schemaLocation are not kept; only the namespace affects parsing.
        this.namespace = namespace;
    }

    /**
     * Parse a property that is known to be inside an instance entry.
     *
     * @param config the current configuration.
     * @param ctx the context.
     */
    private void parseProperty(final IUnmarshallingContext ctx,
                               final InstanceInfo config)
    throws XMLException
    {
    	final String key, id;
        // Needs both id and key. Then exactly one component is added: map wins when both map and
        // value are present, and with neither nothing is added. The end tag is consumed in every
        // case.
        if (ctx.hasAttribute(namespace, "id") &&
        	ctx.hasAttribute(namespace, "key"))
        {
        	id = ctx.attributeText(namespace, "id");
        	key = ctx.attributeText(namespace, "key");
        	final EmptyHolder instance = new EmptyHolder();
        	if (ctx.hasAttribute(namespace, "map"))
        	{
				final String map;
				map = ctx.attributeText(namespace, "map");
	        	config.addComponent(instance);
			}
			else if (ctx.hasAttribute(namespace, "value"))
			{
				final String value;
				value = ctx.attributeText(namespace, "value");
				config.addComponent(instance);
			}
        }

        ctx.parsePastEndTag(namespace, "property");
    }

    public final Object parseInstance(final Object data,
                                      final IUnmarshallingContext ctx)
    throws XMLException
    {
        final InstanceInfo result;
        // null starts a new InstanceInfo. Any type other than InstanceInfo raises XMLException
        // before anything is parsed.
        if (data == null)
        {
            result = new InstanceInfo();
        }
        else if (data instanceof InstanceInfo)
        {
        	result = (InstanceInfo) data;
        }
        else
        {
            throw new XMLException("Invalid object type for unmarshaller");
        }

        if (ctx.isAt(namespace, "instance"))
        {
			if (ctx.hasAttribute(namespace, "type"))
			{
				result.type = ctx.attributeText(namespace, "type");
			}
			// instanceName and className are set together or not at all.
			if (ctx.hasAttribute(namespace, "id") &&
				ctx.hasAttribute(namespace, "class"))
			{
				result.instanceName = ctx.attributeText(namespace, "id");
				result.className = ctx.attributeText(namespace, "class");
			}

			ctx.parsePastStartTag(namespace, "instance");
			while(!ctx.isEnd())
			{
				if (ctx.isAt(namespace, "location"))
				{
					// The point is created only when both coordinates are present.
					if (ctx.hasAttribute(namespace, "x") &&
					    ctx.hasAttribute(namespace, "y"))
					{
						result.createPoint(ctx.attributeInt(namespace, "x", 0), ctx.attributeInt(namespace, "y", 0));
					}
					ctx.parsePastEndTag(namespace, "location");
				}
				else if (ctx.isAt(namespace, "api"))
				{
					// Each api element appends its class name, in document order.
					result.addString(ctx.attributeText(namespace, "class"));
					ctx.parsePastEndTag(namespace, "api");
				}
				else if (ctx.isAt(namespace, "property"))
				{
					parseProperty(ctx, result);
				}
				else
				{
					// Unknown children must be consumed, or the loop would not advance.
					CompatibilityTools.buildString(ctx);
				}
			}
            ctx.parsePastEndTag(namespace, "instance");
        }
		else
		{
			// Non-instance input is consumed and the result returns with none of the parsed fields
			// set.
			CompatibilityTools.buildString(ctx);
		}

        return result;
    }

}
