package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * The path to a binary file.
 */
public class BinPath extends XMLNode {

	/** name of the binary */
	public String name;
	
	/**
	 * A missing name prints as "BinPath null".
	 */
	public String toString() {
		return "BinPath " + name;
	}
	
}
