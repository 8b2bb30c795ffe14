package velsato.util.xml;

/**
 * It declares no members and inherits everything from XMLNode.
 */
public class BuiltIn extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
