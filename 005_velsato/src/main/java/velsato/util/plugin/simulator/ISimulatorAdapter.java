/*
 * Declares a view adapter that sets up a simulation from a workspace file, title and debug flag,
 * starts it, and manages simulator listeners.
 */
package velsato.util.plugin.simulator;

import velsato.util.plugin.view.ICommonViewAdapter;

public interface ISimulatorAdapter extends ICommonViewAdapter
{
	public void startSimulation();
	
	public String initSimulation(String workspaceFile,String title,boolean debugMode);
	
	public void addSimulatorListener(ISimulatorListener l);
	
	public void removeSimulatorListener(ISimulatorListener l);
}
