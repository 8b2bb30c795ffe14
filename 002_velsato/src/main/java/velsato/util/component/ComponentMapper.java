/*
 * Converts a Component to and from an XML element. marshal writes the name and an optional
 * importance attribute, then the description, interface, drawing and implementation children, in
 * that order, each through its own mapper. unmarshal accepts those children in any order and skips
 * unknown ones. Both directions end in checkRefs, which binds a classref ClassRef to the
 * component's interface and prefixes library-relative Java sources. When libraries were set,
 * checkRefs also swaps mapped interface properties for the matching properties of subcomponents
 * found through the referenced netlists.
 */
package velsato.util.component;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.XmlUtils;
import velsato.util.description.DescriptionMapper;
import velsato.util.domain.netlist.Netlist;
import velsato.util.domain.netlist.merger.NetlistMerger;
import velsato.util.drawing.DrawingMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * A FALKO component object mapper. This reading and writing component objects
 * from and to XML files.
 * 
 */
public class ComponentMapper {

	public static final String COMPONENT_ELEMENT_NAME = "component";

	private static final String NAME_ATTRIBUTE_NAME = "name";
	
	private static final String IMPORTANCE_ATTRIBUTE_NAME = "importance";
		
	// the uri of the falko namespace
	private String m_uri;
	
	// the mapper index name 
	private String m_name;
	
	// the mapper index
	private int m_index;
	
	// list of libraries used to find referenced files in the current library
	private Hashtable m_libraries;
	
	/**
	 * Creates a new ComponentMapper instance.
	 */
	public ComponentMapper()
	{
		m_uri = null;
		m_index = 0;
		m_name = COMPONENT_ELEMENT_NAME;		
	}
	
	/**
	 * Creates a new ComponentMapper instance.
	 * @param uri the uri of the falko namespace
	 * @param index the mapper index
	 * @param name the mapper index name
	 */
	public ComponentMapper(String uri, int index, String name)
	{
		m_uri = uri;
		m_index = index;
		m_name = name;
	}
	
	/**
	 * Sets the current libraries.
	 * @param libraries the libraries to be set.
	 */
	public void setLibraries(Hashtable libraries)
	{
		// Until this is called with a non-null table, checkRefs skips all netlist property
		// mapping.
		m_libraries = libraries;
	}

	/**
	 * @return always false.
	 */
	public boolean isExtension(int arg0) 
	{
		return false;
	}
	
	/**
	 * Writes the given component to the marshalling context.
	 */
	public void marshal(Object obj, IMarshallingContext ctx) throws XMLException 
	{
		if (! (obj instanceof Component))
			throw new XMLException("Invalid object type for marshaller");
		Component component = (Component) obj;
		
		checkRefs(component);
		
		ctx.startTagAttributes(m_index, m_name);
		// The empty-string concatenation writes a null name as the text "null" instead of failing.
		ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, ""+ component.getName());
		// An importance of zero or below is left out; unmarshal then defaults it to "0", so such
		// values read back as 0.
		if(component.getImportance() > 0) ctx.attribute(m_index, IMPORTANCE_ATTRIBUTE_NAME, Integer.valueOf(component.getImportance()));
		ctx.closeStartContent();
		
		if (component.hasDescription())
		{
			DescriptionMapper dm = new DescriptionMapper(m_uri, m_index);
			dm.marshal(component.getDescriptionMap(), ctx);
		}

		if (component.hasInterface())
		{
			InterfaceMapper im = new InterfaceMapper(m_uri, m_index, "interface");
			im.marshal(component.getInterface(), ctx);
		}
		
		if (component.hasDrawing())
		{
			DrawingMapper dm = new DrawingMapper(m_uri, m_index);
			dm.marshal(component.getDrawing(), ctx);
		}
		
		if (component.hasImplementation())
		{
			ImplementationMapper im = new ImplementationMapper(m_uri, m_index, ImplementationMapper.IMPLEMENTATION_ELEMENT_NAME);
			im.marshal(component.getImplementation(), ctx);
		}
	
		ctx.endTag(m_index, m_name);
	}
	

	/**
	 * Checks whether the context is at a component element.
	 */
	public boolean isPresent(IUnmarshallingContext ctx) throws XMLException 
	{
		return ctx.isAt(m_uri, m_name);
	}
	
	
	/**
	 * Reads a component from the unmarshalling context.
	 */
	public Object unmarshal(Object obj, IUnmarshallingContext ctx) throws XMLException
	{
		Component component;
		if (obj == null) 
			component = new Component();
		else if (obj instanceof Component) 
			component = (Component) obj;
		else 
			throw new XMLException("Invalid object type for unmarshaller");

		// Reading must start at this mapper's own element; any other position is reported through
		// the context.
		if (!ctx.isAt(m_uri, m_name))
		{
			ctx.throwStartTagNameError(m_uri, m_name);
		}
		
		// A component without a name attribute is named "undefined".
		String name = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME, "undefined");
		component.setName(name);
		
		// If the attribute is not a valid integer, parseInt throws before setImportance runs, so
		// the component keeps the importance it already had.
		try {
			String impStr = ctx.attributeText(m_uri, IMPORTANCE_ATTRIBUTE_NAME, "0");
			int importance = Integer.parseInt(impStr);
			component.setImportance(importance);
		}
		catch(Exception e) {
			//ignore this exception
		}
		
		ctx.parsePastStartTag(m_uri, m_name);

		// Each branch must consume its whole child element, so the loop stops only at the
		// component's end tag.
		while (!ctx.isEnd())
		{
			if (ctx.isAt(m_uri, "description"))
			{
				DescriptionMapper dm = new DescriptionMapper(m_uri, m_index);
				component.setDescription(dm.unmarshal(null, ctx));				
			}
			else if (ctx.isAt(m_uri, "interface"))
			{
				InterfaceMapper im = 
					new InterfaceMapper(m_uri, m_index, "interface");
				Interface iface = (Interface) im.unmarshal(null, ctx);
				component.setInterface(iface);
			}
			else if (ctx.isAt(m_uri, "drawing"))
			{
				DrawingMapper dm = new DrawingMapper(m_uri, m_index);
				component.setDrawing(dm.unmarshal(null, ctx));
			}
			
			else if (ctx.isAt(m_uri, ImplementationMapper.IMPLEMENTATION_ELEMENT_NAME))
			{
				ImplementationMapper im = 
					new ImplementationMapper(m_uri, m_index, ImplementationMapper.IMPLEMENTATION_ELEMENT_NAME);
				
				// The implementation is attached before its content is read, so the component
				// refers to the same object the mapper fills.
				Implementation implementation = new Implementation();
				component.setImplementation(implementation);
				im.unmarshal(implementation, ctx);
			}
			else
			{
				XmlUtils.readContent(ctx);
			}
		}		
		ctx.parsePastEndTag(m_uri, m_name);
		
		// This runs only after all children are read, because it needs both the interface and the
		// implementation.
		checkRefs(component);
		
		return component;
	}
	
	private void checkRefs(Component component)
	{
		// Both steps below need an interface and an implementation; without either, nothing is
		// changed.
		if (!component.hasInterface() || !component.hasImplementation())
			return;
		
		Implementation implementation = component.getImplementation();
		
		if (implementation.hasImplementationAdapter("classref"))
		{
			ImplementationAdapter adapter = 
				implementation.getImplementationAdapterByDomain("classref");
			// The content of a classref adapter is cast to ClassImplementationContent here.
			ClassImplementationContent content = (ClassImplementationContent)adapter.getContent();
			
			ClassRef ref = content.getClassRef();
			
			if(ref != null) {
				ref.setInterface(component.getInterface());
			
			ArrayList javaSources = new ArrayList();

			ArrayList entries = ref.getJavaSources();
			for(int i = 0; i < entries.size(); i++) {
				String entry = (String) entries.get(i);
				// sources starting with a separator are relative to the library
				if(entry.startsWith("/") || entry.startsWith("\\")) {
					// For example, the entry "/src/A.java" in library "lib" becomes
					// "lib/src/A.java". Once prefixed, an entry no longer starts with a separator
					// unless the library name does, so a later marshal adds no second prefix.
					entry = component.getSourceLibrary().getName() + entry;
				}
				javaSources.add(entry);
			}
			ref.setJavaSources(javaSources);
			}
		}
		
	
		if (implementation.hasImplementationAdapter("netlist") &&
			m_libraries != null)
		{
			Interface iface = component.getInterface();
			// Without properties there is nothing to map, and this block is the last step anyway.
			if (!iface.hasPropertyList())
				return;
			List lfProps = iface.getPropertyList();
			
			ImplementationAdapter adapter = 
				implementation.getImplementationAdapterByDomain("netlist");
			NetlistImplementationContent content = (NetlistImplementationContent)adapter.getContent();
			
			// The merger combines the items of every referenced netlist; refs that fail to load
			// with an IOException, or that return null, are passed over.
			NetlistMerger merger = new NetlistMerger();
			List netlists = content.getNetlistRef();
			Iterator iterator = netlists.iterator();

			//load all netlist refecrences to collect all item instances
			while(iterator.hasNext()) {
				String netlistRef = (String) iterator.next();
				Netlist netlist;
				try {
					netlist = Netlist.load(netlistRef, m_libraries, false);
					if (netlist != null)
						merger.addNetlist(netlist);
				} catch (IOException e) { }
			}
			
			//check properties for mapped ones
			Netlist netlist = merger.calculateResult();
			if (netlist != null && netlist.hasItemList())
			{
				for(int p = 0; p < lfProps.size(); p++) {
					IfProperty lfProp = (IfProperty) lfProps.get(p);
					String map = lfProp.getMap();

					// Only properties that carry a map and have no data type of their own are
					// resolved.
					if(map == null || lfProp.getDataType() != null) {
						continue;
					}
				
					// For example, "mix.gain" gives pos 3, instance "mix" and property "gain";
					// ".gain" (pos 0) and "mix." (nothing after the dot) are skipped.
					int pos = map.indexOf(".");
					if(pos > 0 && map.length() > pos+1) {
						String instanceId = map.substring(0, pos);
						String propId = map.substring(pos+1);
					
						//look for instance
						List itemList = netlist.getItemList();
						for(int c = 0; c < itemList.size(); c++) {
							ItemInstance item = (ItemInstance) itemList.get(c);
							if(instanceId.equals(item.getInstID())) {
								Component component2 = null;
								try {
									// The subcomponent is loaded from the item's source through
									// the same libraries; an IOException leaves it null and the
									// property unchanged.
									component2 = Component.load(item.getSource(),
										m_libraries, true);
								} catch (IOException e) { }
								if(component2 != null && component2.hasInterface()) {
									Interface lfIface2 = component2.getInterface();
									if(lfIface2.hasPropertyList()) {
										List lfProps2 = lfIface2.getPropertyList();
										for(int b = 0; b < lfProps2.size(); b++) {
											IfProperty lfProp2 = (IfProperty) lfProps2.get(b);
											// The subcomponent's property takes the outer
											// property's slot at index p, its id and, if set, its
											// name, and keeps the map string with the wasMapped
											// flag set.
											if(propId.equals(lfProp2.getId())) {
												//remove mapped property
												lfProps.remove(p);
												//add new one
												lfProps.add(p, lfProp2);
												//set map again
												lfProp2.setMap(map);
												//set flag, that mapped property was used
												lfProp2.setWasMapped(true);
												//change property name
												if(lfProp.getName() != null)
													lfProp2.setName(lfProp.getName());
												lfProp2.setId(lfProp.getId());
												iface.addToPropertyList(lfProp2);
												break;
											}
										}
									}
								}
								// Only the first item with the matching instance id is examined,
								// whether or not a matching property was found on it.
								break;
							}
						}
					}
				}
			}
		}
	}
}
