package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

/**
 * Classpath settings
 *
 */
public class Classpath extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
