/*
 * Connects the simulator view to the plugin simulator interface. openInternal creates the
 * SimulatorView and passes it any project set earlier. setProject stores the project and forwards
 * it only when a view exists, so the project can be set before or after the tab opens.
 * startSimulation does nothing until a view exists. The listener methods are empty, and
 * initSimulation returns null.
 */
package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractInternalViewAdapter;
import velsato.framework.view.AbstractView;
import velsato.util.plugin.simulator.ISimulatorAdapter;
import velsato.util.plugin.simulator.ISimulatorListener;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;

/**********************
 * internal adapter interface for the simulator
 *
 *      helper class
 *
 */
public final class SimulatorAdapter extends AbstractInternalViewAdapter implements ISimulatorAdapter {
    private SimulatorView view;
    private INavigatorManager navigatorManager;

    public SimulatorAdapter(INavigatorManager aNavigatorManager) {
        super();
        navigatorManager = aNavigatorManager;
    }

    /**
     * needed to create the simulator tab
     *
     * @param provider
     * @throws ViewException
     */
    public final AbstractView openInternal(IViewFrame provider) throws ViewException {
        // A new view replaces any earlier one, and only the newest receives later project and
        // start calls.
        view = new SimulatorView(provider,preferences,navigatorManager);
        if (m_project != null) {
            try {
                view.setProject(m_project);
            } catch (IdeDetailedException e) {
                preferences.putBoolean("open",false); //in case of error don't open on next startup
                throw new ViewException(e);
            }
        }
        return view;
    }

    /**
     * the project must be set only if the simulator tab item is existing
     *
     * @param project
     * @throws ViewException
     */
    public final void setProject(Project project) throws ViewException {
        // The project is stored even without a view, so a later openInternal can pick it up.
        this.m_project = project;
        if (view != null) {
            try {
                view.setProject(m_project);
            } catch (IdeDetailedException e) {
                // Unlike openInternal, a failure here does not change the "open" preference.
                throw new ViewException(e);
            }
        }
    }

    /**
     * Listener registration and removal ignore their argument.
     */
    public final void addSimulatorListener(ISimulatorListener listener) {
    }

    public final void removeSimulatorListener(ISimulatorListener listener) {
    }

    public final String getIconName() {
        return("simulate.gif");
    }

    public final String getResourcePath() {
        return("velsato.ide");
    }

    public final String getName() {
        return "Simulator";
    }

    public final void onProjectEvent(ProjectEvent event) {
    }

    public final String initSimulation(String settingsFile, String binFileName, boolean remoteSimulator) {
        // Always returns null and starts nothing.
        return null;
    }

    public final void startSimulation() {
        if (view != null) {
            view.startSimulation();
        }
    }
}
