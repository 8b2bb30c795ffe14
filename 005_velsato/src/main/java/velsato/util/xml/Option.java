/*
 * XML node holding one key and value pair as public strings.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Option extends XMLNode {
	
	public String key;
	
	public String value;

}
