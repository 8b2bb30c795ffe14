/*
 * A callback that receives each SimulatorEvent passed to a registered simulator listener.
 */
package velsato.util.plugin.simulator;

public interface ISimulatorListener
{

	public void onSimulatorEvent(SimulatorEvent se);

}
