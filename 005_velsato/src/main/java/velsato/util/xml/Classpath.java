package velsato.util.xml;

/**
 * Classpath settings
 *
 */
public class Classpath extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
