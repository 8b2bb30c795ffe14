/*
 * Start modes handed to simulation requests; SimulationConfigAction always passes
 * START_SIMULATION.
 */
package velsato.ide;

public enum SimulationStartMode {
	NONE,
	START_SIMULATION,
	CALLED_FROM_STARTUP;
}
