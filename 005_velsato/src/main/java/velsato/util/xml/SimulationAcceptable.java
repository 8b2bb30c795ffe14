package velsato.util.xml;

/**
 * The interface for containers of XSCham simulation data.
 * These classes are acceptable within a valid simulation.
 */
public interface SimulationAcceptable {

}
