/*
 * Preference node holding target and position text; toString shows only the target.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Prefs extends XMLNode implements ProjectAcceptable {
	
	public java.lang.String target;
	
	public java.lang.String position;
	
	public String toString() {
		return "Prefs " + target;
	}

}
