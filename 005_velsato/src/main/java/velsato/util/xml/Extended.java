package velsato.util.xml;

/**
 * It declares no members and inherits everything from XMLNode.
 */
public class Extended extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
