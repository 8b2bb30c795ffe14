package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * A classpath entry naming the standard API.
 */
public class Standard extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
