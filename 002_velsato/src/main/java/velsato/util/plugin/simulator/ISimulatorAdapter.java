package velsato.util.plugin.simulator;

import velsato.util.plugin.view.ICommonViewAdapter;
import velsato.util.project.IProjectListener;

/**
 * To start the simulation, initSimulation is called, then the
 * simulation window gets opened by the framework. After this finished, the
 * simulation must be started by calling startSimulation().
 */
public interface ISimulatorAdapter extends ICommonViewAdapter, IProjectListener {

    /**
     * Adds a simulator listener 
     * @param l - the simulator listener
     */
    void addSimulatorListener(ISimulatorListener l);

    /**
     * Creates a new default simulator window and initializes the simulator settings
     * @param project - the project where this simulation should be started
     * @param classPath - the path of the main class for this simulation.
     * @param showIOWindow - whether an I/O window is shown
     * @return <code>null</code> if no error occurred, otherwise the error message.
     */
    public String initSimulation(String project, String classPath, boolean showIOWindow);
    
    /**
     * Starts the simulation.
     */
    void startSimulation();

    /**
     * Removes a simulator listener 
     * @param l - the simulator listener
     */
    void removeSimulatorListener(ISimulatorListener l);

}
