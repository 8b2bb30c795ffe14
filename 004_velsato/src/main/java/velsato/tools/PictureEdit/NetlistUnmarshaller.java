package velsato.tools.PictureEdit;

import java.util.Hashtable;

import velsato.util.file.File;
import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/** Netlist unmarshaller. This class implements the
 * unmarshalling of netlists (instance list and net list)
 * from the component definition file format.
 *
 */

public final class NetlistUnmarshaller
{
	private File file = null;
	private Hashtable table = null;
	
	private String namespace;
	private String tagName;
	
	/**
	 * The default form reads a "chart" element with no namespace.
	 */
	public NetlistUnmarshaller()
	{
		super();
		namespace = null;
		tagName = "chart";
	}
	/** Netlist unmarshaller constructor.
	* @param namespace namespace of the elements
	* @param mode unused
	* @param tagName name of the enclosing element
	*/
	public NetlistUnmarshaller(String namespace, int mode, String tagName)
	{	
		super();
		this.namespace=namespace;
		this.tagName=tagName;
	}

	/** Unmarshal content. If no netlist is supplied a new
	* netlist item is created, which will be populated
	* during the remaining unmarshalling process.
	*/
	public final Netlist unmarshalNetlist(Netlist netlist,
		IUnmarshallingContext ctx)
		throws XMLException
	{
		// create new netlist
		if(netlist == null)
			netlist = new Netlist();
		
		// unmarshal the netlist content chart element
		if(!ctx.isAt(namespace, tagName))
			ctx.throwStartTagNameError(namespace, tagName);
	
		// unmarshal the chart attributes
		netlist.name = ctx.attributeText(namespace, "name", "undefined");
		// The domain attribute is read but its value is not kept; the netlist keeps only the name.
		ctx.attributeText(namespace, "domain", "netlist");
	
		// parse past opening tag for the chart element
		ctx.parsePastStartTag(namespace, tagName);
	
		// unmarshal the instance list, if one has been saved
	
		if(ctx.isAt(namespace, "instancelist"))
		{
			// parse past start tag for instance list element
			ctx.parsePastStartTag(namespace, "instancelist");
			
			// loop until end of instance list is reached
			while(!ctx.isEnd())
			{
				// Stays null for skipped sub-elements, so the property step below runs only for
				// recognized entries.
				ComponentInfo element = null;
				// A new property set is made for each entry, so values never carry over to the
				// next entry.
				PropertyNode props = new PropertyNode();
				
				// do individual instance parse
				if(ctx.isAt(namespace, "instance"))
				{
					element = new ComponentInfo();
					// retrieve attributes
					String compPath = ctx.attributeText(namespace, "component");
					// Both separators are stored in one form, e.g. "lib\pics" becomes "lib/pics".
					element.setPath(compPath.replace('\\', '/'));
					// The id goes into description. Net nodes later refer to entries by this value
					// through their idref attribute.
					element.description = ctx.attributeText(namespace, "id");
					element.name = ctx.attributeText(namespace, "name");
					ctx.parsePastStartTag(namespace, "instance");
					
					// load instance content
					while(!ctx.isEnd())
					{
						if(ctx.isAt(namespace, "properties"))
						{
							// unmarshal one or more property definitions
							props.putAll(unmarshalProperties(ctx));
						}
						else if(ctx.isAt(namespace, "backup"))
						{
							// Backup content is a nested component table read between its own
							// start and end tags.
							ctx.parsePastStartTag(namespace, "backup");
							// unmarshal backup component map definition
							element.backup = (ComponentTable) new ElementUnmarshaller()
								.unmarshal(null, ctx);
							ctx.parsePastEndTag(namespace, "backup");						
						}
						else
						{
							// skip unidentified content
							CompatibilityTools.buildString(ctx);
							continue;
						}		
					}
			
					// at end of loop input must be finished
					ctx.parsePastEndTag(namespace, "instance");
					
					// add element to netlist
					netlist.addEntry(element);
				}
				else if(ctx.isAt(namespace, "input"))
				{
					element = new ComponentInfo();
					// Input entries are flagged modified, output entries locked and generic
					// entries removable. Plain instances keep their defaults.
					element.modified = true;
					// create new element, and unmarshal data for it
					element.description = ctx.attributeText(namespace, "id");
					element.name = ctx.attributeText(namespace, "name");
					ctx.parsePastStartTag(namespace, "input");
					
					// unmarshal one or more properties
					props.putAll(unmarshalProperties(ctx));
					ctx.parsePastEndTag(namespace, "input");		
					
					// add element to netlist
					netlist.addEntry(element);
				}
				else if(ctx.isAt(namespace, "output"))
				{
					element = new ComponentInfo();
					element.locked = true;
					// create new element, and unmarshal data for it
					element.description = ctx.attributeText(namespace, "id");
					element.name = ctx.attributeText(namespace, "name");
					ctx.parsePastStartTag(namespace, "output");
					
					// unmarshal one or more properties
					props.putAll(unmarshalProperties(ctx));
					ctx.parsePastEndTag(namespace, "output");		
					
					// add element to netlist
					netlist.addEntry(element);
				}				
				else if(ctx.isAt(namespace, "generic"))
				{
					// create new element, and unmarshal data for it
					element = new ComponentInfo();
					element.removable = true;
					element.description = ctx.attributeText(namespace, "id");
					element.name = ctx.attributeText(namespace, "name");
					ctx.parsePastStartTag(namespace, "generic");
					
					// load generic entry content
					while(!ctx.isEnd())
					{
						if(ctx.isAt(namespace, "properties"))
						{
							// unmarshal one or more property definitions
							props.putAll(unmarshalProperties(ctx));
						}
						else if(ctx.isAt(namespace, "backup"))
						{
							ctx.parsePastStartTag(namespace, "backup");

							// unmarshal backup component map definition
							element.backup = (ComponentTable) new ElementUnmarshaller()
								.unmarshal(null, ctx);
							ctx.parsePastEndTag(namespace, "backup");
						}
						else
						{
							// skip unrecognized content
							CompatibilityTools.buildString(ctx);
						}
					}
		
					// at end of loop, input must be finished
					ctx.parsePastEndTag(namespace, "generic");
			
					// add element to netlist
					netlist.addEntry(element);
				}
				else
				{
					// element did not match: skip this element
					CompatibilityTools.buildString(ctx);
				}
				
				// adding properties when present
				if(element != null)
				{
					// A location is set only when both x and y are present; a lone coordinate
					// stays in props.
					if(props.containsKey("x") && props.containsKey("y"))
					{
						int x = props.getInt("x", 0);
						int y = props.getInt("y", 0);
						element.location = new FloatPoint(x, y);
						props.remove("x");
						props.remove("y");
					}

					// The transformation string is handed to the element's own properties parser
					// and then removed from props.
					if(props.containsKey("transformation"))
					{
						element.properties.parse(props.get("transformation", ""));
						props.remove("transformation");
					}
					
					props.isEmpty();
				}

			// on to the next sub-element, if any
			}
		
			// skip over the instance list end marker
			ctx.parsePastEndTag(namespace, "instancelist");		
		}
	
		// read in net data list
		int vertexId = 0;
		if(ctx.isAt(namespace, "netlist"))
		{
			// parse past netlist start and read sub-items
			ctx.parsePastStartTag(namespace, "netlist");
			while(!ctx.isEnd())
			{	
				// Each net becomes a NamedGroup of Connections between consecutive nodes within
				// each of its segments.
				if(ctx.isAt(namespace, "net"))
				{
					// create net from net definition
					NamedGroup nc = new NamedGroup();
					nc.id = ctx.attributeText(namespace, "id");
					// The name attribute is read with the id as its default, but the value is not
					// stored.
					ctx.attributeText(namespace, "name", nc.id);				
					ctx.parsePastStartTag(namespace, "net");
				
					// read segments and nodes
					while(!ctx.isEnd())
					{
						if(ctx.isAt(namespace, "segment"))
						{
							// node holds the latest endpoint as {id, connector}, and segStart
							// holds the endpoint before it.
							String[] node = null, segStart = null;
							ctx.parsePastStartTag(namespace, "segment");
							
							// generate connection from nodes in segment
							while(!ctx.isEnd())
							{
								// read node: connect to new net entry
								if(ctx.isAt(namespace, "node"))
								{
									// save a previously found node
									segStart = node;

									// Shifting node into segStart before replacing it chains n
									// nodes into n-1 connections, e.g. A,B,C gives A-B and B-C.
									node = new String[2];
									node[0] = ctx.attributeText(namespace, "idref");
									node[1] = ctx.attributeText(namespace, "connector");
									ctx.parsePastEndTag(namespace, "node");
								}
								// process vertex (as a single node)
								else if(ctx.isAt(namespace, "vertex"))
								{
									// save a previously found node
									segStart = node;
									
									// A vertex is a free point on a net. It is bound to an entry
									// already found at that point, or to a new one.
									node = new String[2];
									
									// try to find an existing instance for this
									// location; if not, add a new instance to
									// represent the vertex
									FloatPoint nodePt = new FloatPoint(
										ctx.attributeFloat(namespace, "x"),
										ctx.attributeFloat(namespace, "y"));
									// Reusing the entry found at this point makes segments that
									// share a vertex connect to the same entry.
									ComponentInfo match = netlist.findEntry(nodePt);
									if(match == null)
									{
										// create new vertex instance with a generated name
										match = new ComponentInfo();
										match.initialized = true;
										match.location = nodePt;
										// Generated names count up from 0 on every call, e.g. V_0,
										// V_1.
										match.description = "V_" + vertexId++;
																				
										// put into netlist
										netlist.addEntry(match);
									}
									node[0] = match.description;
									// Vertices have no connectors, so the connector part is empty.
									node[1] = "";
									
									ctx.parsePastEndTag(namespace, "vertex");
								}
								else
								{
									// skip unidentified element
									CompatibilityTools.buildString(ctx);
									continue;
								}

								// connect the two most recent nodes of the segment
								if(segStart != null && node != null)
								{
									// Each connection runs from the earlier node to the later one.
									Connection cs = new Connection(
										segStart[0], segStart[1], node[0], node[1]);
								
									// add to net item list
									nc.addItem(cs);
								}
							}
								
							// end of a segment
							ctx.parsePastEndTag(namespace, "segment");
						}
						else
						{
							// skip unrecognized element
							CompatibilityTools.buildString(ctx);
						}
					}
				
					// end of net definition
					ctx.parsePastEndTag(namespace, "net");
					
					// add net to netlist
					netlist.addGroup(nc);
				}
				else
				{
					// skip unrecognized element
					CompatibilityTools.buildString(ctx);
				}
			}
				
			ctx.parsePastEndTag(namespace, "netlist");
		}
		
		// parse past close tag for element and return finished data
		ctx.parsePastEndTag(namespace, tagName);
	
		// update components when table and file are set
		if(this.table != null && this.file != null)
		{
			// Runs only when both table and file are set; otherwise the netlist is returned as
			// read.
			NetlistPersister.update(netlist, this.table, this.file);
		}
		
		return netlist;
	}

	/**
	 * Reads and merges consecutive properties elements. Returns an empty set when none follow.
	 */
	private IProperties unmarshalProperties(IUnmarshallingContext ctx)
		throws XMLException
	{
		PropertyNode properties = new PropertyNode();
		
		// isEnd is checked first so the loop stops at the enclosing end tag.
		while( (! ctx.isEnd()) && ctx.isAt(namespace, "properties") )
		{
			properties.putAll((IProperties) new PreferencesUnmarshaller()
				.unmarshal(null, ctx));
		}
		
		return properties;
	}
}
