package velsato.util.xml;

/**
 * A classpath entry naming the standard API.
 */
public class Standard extends XMLNode implements JCManagerAcceptable, SimulationAcceptable {

}
