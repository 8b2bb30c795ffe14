/*
 * Reads a run of sibling "entity" elements into a PositionRegistry, choosing a branch by each
 * entity's domain attribute. A "java" entity is parsed by EntityUnmarshaller, and the resulting
 * Item is added to the registry. A "netlist" entity supplies layout coordinates through
 * setPosition, and a "vm" entity is parsed by EntityConfigUnmarshaller. Entities with any other
 * domain, or with no domain, are handed to CompatibilityTools.buildString. The namespace and mode
 * given to the constructor are passed on to EntityUnmarshaller.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

public final class EntityUnmarshaller2 {

	private String namespace = null;

	private int mode = 0;

	public EntityUnmarshaller2() {
	}

	public EntityUnmarshaller2(String namespace, int mode, String tag) {
		this.namespace = namespace;
		this.mode = mode;
	}

	public final Object unmarshal(Object object,
			IUnmarshallingContext context) throws XMLException {
		PositionRegistry items;
		// A null argument creates a new registry; any object that is not a PositionRegistry throws
		// XMLException.
		if (object == null) {
			items = new PositionRegistry();
		} else {
			if (!(object instanceof PositionRegistry))
				throw new XMLException("Invalid object type for unmarshaller");
			items = (PositionRegistry) object;
		}

		// The loop stops at the first sibling that is not an entity, leaving the context there for
		// the caller.
		while (context.isAt(namespace, "entity")) {
			if (context.hasAttribute(namespace, "domain")) {
				String domain = context.attributeText(namespace, "domain");
					
				if (domain.equals("java")) {
					
		        // The loop relies on the nested unmarshaller to take the context past the entity
		        // before the next check.
		        EntityUnmarshaller ctx = new EntityUnmarshaller(namespace, mode, "entity");
		        Item item = (Item)ctx.unmarshal(null, context);
		        items.addItem(item);
				}
				else if (domain.equals("netlist"))
		        {
					context.parsePastStartTag(namespace, "entity");
					if(context.isAt(namespace, "netlist"))
					{	
						if(context.hasAttribute(namespace, "source"))
						{
		                	String src = context.attributeText(namespace, "source");                	
		                	context.parsePastStartTag(namespace, "netlist");
		                                        	
		                	if(context.isAt(namespace, "layout"))
		                	{
		                		context.parsePastStartTag(namespace, "layout");
		                    	
		                    	// Each instance with an idref stores its integer x and y under
		                    	// that idref, so idref "r1" with x=40 and y=12 calls
		                    	// setPosition("r1", 40, 12). An instance without an idref is only
		                    	// passed to its end tag.
		                    	while(context.isAt(namespace, "instance"))
		                    	{
		                    		if(context.hasAttribute(namespace, "idref"))
		                    		{
		                    			String idref = context.attributeText(namespace, "idref");
		                    			
	                        			int x = context.attributeInt(namespace, "x");
	                        			int y = context.attributeInt(namespace, "y");
	                        			items.setPosition(idref, x, y);
	                    			
		                    		}
		                    		context.parsePastEndTag(namespace, "instance");                
		                    	}
		                    	context.parsePastEndTag(namespace, "layout");
		                	}
	                	
		                	context.parsePastEndTag(namespace, "netlist");
						}
					}
					// This closes the entity even when the netlist or its source attribute is
					// absent.
					context.parsePastEndTag(namespace, "entity");

				}
				else if (domain.equals("vm"))
		        {
					EntityConfigUnmarshaller ctx = new EntityConfigUnmarshaller();
					// Passing null makes EntityConfigUnmarshaller build its own VmConfig.
					ctx.unmarshal(null, context);
		        }
				
				else
				{
					// Unknown domain
					
					CompatibilityTools.buildString(context);
				}
			}
			else
			{
				// An entity with no domain attribute is handed to buildString, like an unknown
				// domain.
				CompatibilityTools.buildString(context);
			}
		}

		return items;
	}
}
