/*
 * XML node carrying a spec string. toString shows the inherited name and the spec, for example
 * "Library core, 1.0".
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Library extends XMLNode implements JCManagerAcceptable,
		SimulationAcceptable {
	
	public java.lang.String spec;

	public String getSpec() {
		return spec;
	}

	public String toString() {
		return "Library " + name + ", " + spec;
	}
}
