package velsato.ide;

/**
 * Passed to ProjectTableNavigator.simulate; the actions here always pass START_SIMULATION.
 */
public enum SimulationStartMode {
	NONE,
	START_SIMULATION,
	CALLED_FROM_STARTUP;
}
