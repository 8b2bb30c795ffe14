package velsato.ide;

import java.io.IOException;

import velsato.util.plugin.editor.UnsupportedContentException;
import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractView;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;

/**
 * The simulator tab of the internal simulator adapter: it runs the project's simulation in its
 * frame through the simulator's own adapter (velsato.ise), on the configuration stored in the
 * project's workspace ("simulator", key "configuration").
 */
public final class SimulatorView extends AbstractView {

    private velsato.ise.core.startup.SimulatorAdapter simulator;

    public SimulatorView(IViewFrame frame, IProperties properties, INavigatorManager navigatorManager) {
        super(frame, properties);
    }

    /**
     * Loads the project's simulation and builds its desktop in this view's frame.
     */
    public final void setProject(Project project) throws IdeDetailedException {
        simulator = new velsato.ise.core.startup.SimulatorAdapter();
        String configuration = project.getWorkspace().getProperties("simulator").get("configuration", null);
        try {
            if (simulator.initSimulation(project.getFile().getCanonicalPath(), configuration, false) == null) {
                throw new IdeDetailedException(m_resourceBundle.getString("error.no.simulation.configuration"));
            }
            simulator.setProperties(getProperties());
            simulator.open(m_frame);
        } catch (IOException | ViewException | UnsupportedContentException e) {
            throw new IdeDetailedException(e);
        }
    }

    public final void startSimulation() {
        if (simulator != null) {
            simulator.startSimulation();
        }
    }

    public final void cleanup() {
        if (simulator != null) {
            simulator.stopSimulation();
        }
    }

    public final void createStatusBar() {
    }

    public final void createMenu() {
    }

    public final void onViewEvent(ViewEvent event) {
        if (simulator != null) {
            simulator.onViewEvent(event);
        }
    }

    public final boolean exit() {
        return (simulator == null) || simulator.exit();
    }

    public final boolean update() {
        return true;
    }
}
