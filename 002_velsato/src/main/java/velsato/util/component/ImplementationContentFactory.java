package velsato.util.component;

import java.util.HashMap;

/**
 * A generic implementation content factory.
 * 
 */
public class ImplementationContentFactory {

	/**
	 * Maps a domain name to its content class; each lookup creates a new instance through the
	 * no-argument constructor.
	 */
	private static final HashMap ADAPTERS = new HashMap();

	static {
		ADAPTERS.put("classref", 
			ClassImplementationContent.class);
		
		ADAPTERS.put("java", 
			JavaImplementationContent.class);
		
		ADAPTERS.put("netlist", 
			NetlistImplementationContent.class);

		ADAPTERS.put("simulation", 
			SimulationImplementationContent.class);

		ADAPTERS.put("template", 
			TemplateImplementationContent.class);
		
		ADAPTERS.put("layout", 
			LayoutImplementationContent.class);
		
		ADAPTERS.put("vhd", 
				VHDLImplementationContent.class);
		
	}
	
	/**
	 * Gets the implementationcontent related to the given domain.
	 * @param domain the domain.
	 * @return the implementationcontent related to the domain.
	 */
	public static AbstractImplementationContent getImplementationContent(String domain) {
		Class clazz = (Class) ADAPTERS.get(domain);
		if (clazz != null) {
			try {
				return (AbstractImplementationContent) clazz.newInstance();
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
		}
		// An unknown domain or a failed instantiation returns null, and ImplementationMapper then
		// adds no adapter for that layer.
		return null;
	}
}
