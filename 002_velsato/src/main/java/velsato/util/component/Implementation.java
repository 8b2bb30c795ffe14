package velsato.util.component;

import java.util.Collection;
import java.util.HashMap;

/**
 * An implementation object.
 * 
 */
public class Implementation {

	/**
	 * The default implementation element name.
	 */
	public static final String ROOT_ELEMENT_NAME = "implementation";

	private Component m_component;
	
	/**
	 * Adapters are keyed by domain, so there is at most one adapter per domain. Iteration order is
	 * not defined.
	 */
	private HashMap m_implementationAdapterList;
	
	/**
	 * Creates a new implementationobject.
	 */
	public Implementation() {
		m_implementationAdapterList = new HashMap();
	}
	
	/**
	 * Gets the implementation adapter of the given domain.
	 * @param domainName the name of the domain.
	 * @return the implementation adapter of the given domain.
	 */
	public ImplementationAdapter getImplementationAdapterByDomain(String domainName) {
		return (ImplementationAdapter) m_implementationAdapterList.get(domainName);
	}
	
	/**
	 * Adds the given implementationadapter.
	 * @param adapter the implementationadapter to be added.
	 */
	public void addImplementationAdapter(ImplementationAdapter adapter) {
		// The adapter's content must already be set, because its domain is the key. An adapter
		// with the same domain replaces the earlier one.
		m_implementationAdapterList.put(adapter.getDomain(), adapter);
		adapter.setParentImplementation(this);
	
	}
	
	/**
	 * Checks wether the implementation has an implementationadapater of the given domain.
	 * @param domain the domain to check.
	 * @return true if an implementationadapter of the given domain exists, false otherwise.
	 */
	public boolean hasImplementationAdapter(String domain) {
		return m_implementationAdapterList.containsKey(domain);
	}
	
	/**
	 * Gets a collection containing all the implementationadapter objects
	 * belonging to this implementation.
	 * @return a Collection view of all the implementationadapter objects.
	 */
	public Collection getAdapterList() {
		// The returned collection is backed by the map, so it reflects later additions.
		return m_implementationAdapterList.values();
	}

	/**
	 * @return the parent component object
	 */
	public Component getParentComponent() {
		return m_component;
	}

	/**
	 * @param component the parent component object to set
	 */
	public void setParentComponent(Component component) {
		m_component = component;
	}
	
}
