/*
 * Builds a Netlist from XML by walking the elements in a fixed order: the root start tag (by
 * default "chart"), an optional instancelist, an optional netlist, and then the root end tag. Each
 * instance, input, output or generic element becomes a LibraryEntry in the circuit, and its
 * position and transformation are taken from its properties. Each net becomes a NamedItemList of
 * Link items that join consecutive points of each segment. Any element that is not recognised goes
 * to CompatibilityTools.buildString, so every loop advances past it.
 */
package velsato.tools.MelodyEdit;

import java.util.Hashtable;

import velsato.util.file.File;
import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;
import velsato.util.xml.oldtools.CompatibilityTools;

/**
 * Reads a netlist chart (instances and nets) from an XML unmarshalling context.
 */
public final class CircuitUnmarshaller {

	private java.lang.String namespace;
	private java.lang.String rootTag;
	
	private File file = null;
	private Hashtable libraries = null;
	
	public CircuitUnmarshaller() {
		super();
		this.namespace = null;
		// The default reader expects a "chart" root element with a null namespace.
		this.rootTag = "chart";
	}
	
	public CircuitUnmarshaller(java.lang.String namespace, int index, java.lang.String rootTag) {
		super();
		this.namespace = namespace;
		this.rootTag = rootTag;
	}
	
	public final velsato.tools.MelodyEdit.Netlist unmarshal(velsato.tools.MelodyEdit.Netlist circuit, velsato.util.xml.IUnmarshallingContext ictx) throws velsato.util.xml.XMLException {
	      
		// When the caller passes a Netlist it is filled in place, so entries already in it stay
		// and new ones are added.
		if(circuit == null)
			circuit = new velsato.tools.MelodyEdit.Netlist();
		
	      
	      
		// unmarshal start tag
			
		if(!ictx.isAt(namespace, rootTag))
			ictx.throwStartTagNameError(namespace, rootTag);
		// If the name attribute is absent, the circuit is named "undefined".
		circuit.name = ictx.attributeText(namespace, "name", "undefined");
		ictx.attributeText(namespace, "domain", "netlist");
		ictx.parsePastStartTag(namespace, rootTag);
	      
	      
		// unmarshal instance list
	      
		if(ictx.isAt(namespace, "instancelist")) {
			ictx.parsePastStartTag(namespace, "instancelist");
		    
			while(!ictx.isEnd()) {
				NamedParameter props = new NamedParameter();
				LibraryEntry entry = null;
				String component;

				if(ictx.isAt(namespace, "instance")) {
		    	  
					entry = new LibraryEntry();
					component = ictx.attributeText(namespace, "component");
					// Backslashes in the component path become forward slashes, e.g.
					// "lib\cells\and2" becomes "lib/cells/and2".
					entry.setPath(component.replace('\\', '/'));
		    	  
					entry.description= ictx.attributeText(namespace, "id");
					entry.title = ictx.attributeText(namespace, "name");
		    	  
					ictx.parsePastStartTag(namespace, "instance");
		    	  
					while(!ictx.isEnd()) {
						if(ictx.isAt(namespace, "properties")) {
							props.putAll(readProperties(ictx));
						} else if(ictx.isAt(namespace, "backup")) {
							ictx.parsePastStartTag(namespace, "backup");
							// The backup content between its start and end tags is read by
							// BackupUnmarshaller and must be a Selection for the cast to succeed.
							entry.owner = (velsato.tools.MelodyEdit.Selection) new BackupUnmarshaller().unmarshal(null, ictx);
							ictx.parsePastEndTag(namespace, "backup");
						} else {
							CompatibilityTools.buildString(ictx);
						}
					}
		    	  
					ictx.parsePastEndTag(namespace, "instance");
					circuit.addDependency(entry);
		    	  
				} else if(ictx.isAt(namespace, "input")) {
		    	  
					entry = new LibraryEntry();
					// Input entries are set visible, output entries modified and generic entries
					// locked; instance entries leave these flags unchanged.
					entry.visible = true;
		    	  
					entry.description = ictx.attributeText(namespace, "id");
					entry.title = ictx.attributeText(namespace, "name");
		    	  
					ictx.parsePastStartTag(namespace, "input");
					props.putAll(readProperties(ictx));
					ictx.parsePastEndTag(namespace, "input");
					circuit.addDependency(entry);
		    	  
				} else if(ictx.isAt(namespace, "output")) {
		    	  
					entry = new LibraryEntry();
					entry.modified = true;
		    	  
					entry.description = ictx.attributeText(namespace, "id");
					entry.title = ictx.attributeText(namespace, "name");
		    	  
					ictx.parsePastStartTag(namespace, "output");
					props.putAll(readProperties(ictx));
					ictx.parsePastEndTag(namespace, "output");
					circuit.addDependency(entry);
		    	  
				} else if(ictx.isAt(namespace, "generic")) {
		    	  
					entry = new LibraryEntry();
					entry.locked = true;
		    	  
					entry.description = ictx.attributeText(namespace, "id");
					entry.title= ictx.attributeText(namespace, "name");
		    	  
					ictx.parsePastStartTag(namespace, "generic");
		    	  
					while(!ictx.isEnd()) {
						if(ictx.isAt(namespace, "properties")) {
							props.putAll(readProperties(ictx));
						} else if(ictx.isAt(namespace, "backup")) {
							ictx.parsePastStartTag(namespace, "backup");
							entry.owner = (velsato.tools.MelodyEdit.Selection) new BackupUnmarshaller().unmarshal(null, ictx);
							ictx.parsePastEndTag(namespace, "backup");
						} else {
							CompatibilityTools.buildString(ictx);
						}
					}
		    	  
					ictx.parsePastEndTag(namespace, "generic");
					circuit.addDependency(entry);
					

				} else {
					CompatibilityTools.buildString(ictx);
				}
		    	  
				// entry stays null only for an unrecognised element, which has no properties to
				// apply.
				if(entry != null) {
					// A position is set only when both x and y are present, e.g. x=12 and y=40
					// give Point2F(12, 40). The keys are then removed so that only unused
					// properties remain.
					if(props.containsKey("x") && props.containsKey("y")) {
						int x = props.getInt("x", 0);
						int y = props.getInt("y", 0);
						entry.position = new velsato.tools.MelodyEdit.Point2F(x, y);
						props.remove("x");
						props.remove("y");
					}
			
					if(props.containsKey("transformation")) {
						// The transformation text is parsed into the entry's options.
						entry.options.parse(props.get("transformation", ""));
						props.remove("transformation");
					}

					if(!props.isEmpty()) {
						// remaining properties are not used by the editor
					}
				}

				
		    	  
			}
		    
			ictx.parsePastEndTag(namespace, "instancelist");
		}
	      
	      
		// unmarshal net list


		int extraVertexIndex = 0;
		if(ictx.isAt(namespace, "netlist")) {
			ictx.parsePastStartTag(namespace, "netlist");
			while(!ictx.isEnd()) {
				if(ictx.isAt(namespace, "net")) {

					velsato.tools.MelodyEdit.NamedItemList net = new velsato.tools.MelodyEdit.NamedItemList();

					String id = ictx.attributeText(namespace, "id");
					// The net takes its name from the id attribute.
					net.name = id;
					ictx.attributeText(namespace, "name", id);
					ictx.parsePastStartTag(namespace, "net");
					while(!ictx.isEnd()) {
						if(ictx.isAt(namespace, "segment")) {
							String [] oldNode = null;
							String [] newNode = null;

							ictx.parsePastStartTag(namespace, "segment");
			
							while(!ictx.isEnd()) {
								if(ictx.isAt(namespace, "node")) {
									// oldNode holds the previous point of the segment and newNode
									// the current one, each as {id, connector}.
									oldNode = newNode;
									newNode = new String[2];
					
									newNode[0] = ictx.attributeText(namespace, "idref");
									newNode[1] = ictx.attributeText(namespace, "connector");
					
									ictx.parsePastEndTag(namespace, "node");

								} else if(ictx.isAt(namespace, "vertex")) {
									oldNode = newNode;
									newNode = new String[2];

									velsato.tools.MelodyEdit.Point2F p = new velsato.tools.MelodyEdit.Point2F(
											ictx.attributeFloat(namespace, "x"), 
											ictx.attributeFloat(namespace, "y"));

									// A vertex at the same point as an existing dependency reuses
									// that entry.
									LibraryEntry entry = circuit.findDependency(p);
									if(entry == null) {
										entry = new LibraryEntry();
										entry.selected = true;
										entry.position = p;
										// Otherwise a new entry is made with names counting up
										// across the whole document, so the first two new vertices
										// become "V_0" and "V_1".
										entry.description = "V_" + extraVertexIndex++;
										circuit.addDependency(entry);
									}
									newNode[0] = entry.description;
									// A vertex has no connector, so its connector is the empty
									// string.
									newNode[1] = "";

									ictx.parsePastEndTag(namespace, "vertex");
								} 
								else {
									CompatibilityTools.buildString(ictx);
								}
								
								// Once two points are known, a link joins them, e.g. node A,
								// vertex, node B yields A to V_0 and V_0 to B.
								if(oldNode!= null && newNode!= null) {
									net.addItem(new velsato.tools.MelodyEdit.Link(oldNode[0], oldNode[1], newNode[0], newNode[1]));
								}
							}
							ictx.parsePastEndTag(namespace, "segment");

						} else {
							CompatibilityTools.buildString(ictx);
						}
					}

					ictx.parsePastEndTag(namespace, "net");
					circuit.addResource(net);
				} else {
					CompatibilityTools.buildString(ictx);
				}
			}
			ictx.parsePastEndTag(namespace, "netlist");
		}
	      
	      
		// unmarshal end tag
		ictx.parsePastEndTag(namespace, rootTag);
		
		// Library linking runs only when both libraries and file are non-null.
		if(libraries != null && file != null) {
			LibraryLinker.link(circuit, libraries, file);
		}		
			
		return circuit;
	}
	
	/**
	 * Merges each consecutive properties element into one NamedParameter, stopping at the first
	 * other element or at the end of the parent.
	 */
	private IProperties readProperties(IUnmarshallingContext ctx) throws XMLException {
		NamedParameter result = new NamedParameter();
		while(!ctx.isEnd() && ctx.isAt(namespace, "properties")) {
			IProperties props = (IProperties) new PreferencesUnmarshaller().unmarshal(null, ctx);
			result.putAll(props);
		}
		return result;
	}

}
