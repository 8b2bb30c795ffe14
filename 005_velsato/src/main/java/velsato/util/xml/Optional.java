/*
 * XML node with no members of its own, marked by two marker interfaces.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class Optional extends XMLNode implements JCManagerAcceptable,
		SimulationAcceptable {
}
