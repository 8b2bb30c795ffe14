package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * A simple container for a resource path event.
 */
public class ResourcePath extends XMLNode implements ProjectAcceptable {
	
	/**
	 * The name of the resource path
	 */
	public String name;
	
	@Override
	public String toString() {
		// The name is concatenated as is, so an unset name prints as "null".
		return "ResourcePath " + name;
	}
}
