/*
 * JFace action that starts a simulation of the editor's active project, shown as a push button or
 * as a drop-down. In drop-down mode it is its own menu creator: the menu is built lazily from the
 * public menuManager on first request and then reused. run chooses a configuration id in this
 * order: the workspace's saved "configuration" value if it is still a key in the project's
 * configurations, else the id of the first configuration the map's values yield, else none. It
 * then calls editor.simulate; the two call forms differ only in the id and the fifth argument.
 */
package velsato.ide;

import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.configuration.SimulationConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public final class SimulateAction extends Action implements IMenuCreator {

    private static final ResourceBundle resources = ResourceBundleFactory
            .getResourceBundle("velsato.ide.action");

    private static final ImageLoader imageLoader = ImageLoaderFactory
            .getImageLoader("velsato.ide.action");

    private Menu menu;

    private ProjectTableNavigator editor;

    public MenuManager menuManager;

    public Hashtable configurations;

    public SimulateAction(final ProjectTableNavigator editor,
            final boolean dropDown) {
        // The label is left empty here and filled in by setText below; the style depends on
        // dropDown.
        super("", dropDown ? IAction.AS_DROP_DOWN_MENU : IAction.AS_PUSH_BUTTON);
        this.editor = editor;

        this.setImageDescriptor(SimulateAction.imageLoader
                .getImageDescriptor("simulate2.gif"));
        // The action starts disabled, and nothing in this class enables it.
        this.setEnabled(false);
        // The tab places "Ctrl+F10" in the menu's accelerator column. It is only display text; no
        // key binding is made here.
        this.setText(SimulateAction.resources.getString("menu.simulate")
                + " \tCtrl+F10");
        this.setToolTipText(SimulateAction.resources
                .getString("menu.simulate.tooltip"));

        if (dropDown) {
            this.setMenuCreator(this);
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#dispose()
     */
    public final void dispose() {
        if ((this.menu != null) && !this.menu.isDisposed()) {
            this.menu.dispose ();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public final Menu getMenu(final Control parent) {
        // With no menuManager, null is returned. Once a menu is built it is cached, and the parent
        // passed on later calls is ignored.
        if ((this.menuManager != null) && (this.menu == null)) {
            this.menu = this.menuManager.createContextMenu(parent);
        }

        return this.menu;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public final Menu getMenu(final Menu parent) {
        if ((this.menuManager != null) && (this.menu == null)) {
            // The context menu is parented to the parent menu's owning window, not to the menu
            // itself.
            this.menu = this.menuManager.createContextMenu(parent.getParent());
        }

        return this.menu;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public final void run() {
        final Project project = this.editor.activeProject;

        // The saved workspace choice is preferred only if it is still a key in the project's configurations.
        final IProperties properties = this.editor.activeProject
        .getWorkspace().getProperties("simulator");
        // Null when nothing has been saved yet.
        String configuration = properties.get("configuration", null);
        SimulationConfiguration cfg = null;

        if (configuration != null) {
            cfg = (SimulationConfiguration) project.getSimulationConfigurations()
            .get(configuration);
        }

        // Reached when there was no saved id or the saved id is no longer in the map;
        // configuration is cleared so a stale id is never passed on.
        if (cfg == null) {
            configuration = null;

            if (!project.getSimulationConfigurations().isEmpty()) {
                // Only the first value is taken, and which one comes first depends on the map's
                // iteration order. For example, if "sim2" was saved but is gone and configurations
                // a and b exist, whichever the iterator yields first is used.
                for (final Iterator itor = project
                        .getSimulationConfigurations().values().iterator(); itor
                        .hasNext();) {
                    cfg = (SimulationConfiguration) itor.next();
                    configuration = cfg.getId();
                    break;
                }
            }
        }

        // With an id the fifth argument is false; with no configuration at all it is true and the
        // id is null.
        if (configuration != null) {
           this.editor.simulate(null, configuration, true, false,
                            false, SimulationStartMode.START_SIMULATION);
        } else {
            this.editor.simulate(null, null, true, false, true,
                    SimulationStartMode.START_SIMULATION);
        }
    }
}
