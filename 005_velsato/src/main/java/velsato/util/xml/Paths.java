/*
 * XML node whose toString always returns "Paths", whatever it holds.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Paths extends XMLNode implements ProjectAcceptable {
	public String toString() {
		return "Paths";
	}
}
