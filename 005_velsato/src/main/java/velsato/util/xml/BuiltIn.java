/*
 * A marker node that adds no members beyond XMLNode and its two interfaces.
 */
package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

public class BuiltIn extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
