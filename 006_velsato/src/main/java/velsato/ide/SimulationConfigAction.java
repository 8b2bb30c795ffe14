/*
 * A radio-style action that starts a simulation through the project navigator. When given a
 * configuration, the action is labelled with its name and id, and is checked when that id matches
 * the workspace's stored simulator configuration; running it then simulates that configuration.
 * Without a configuration, only the generic simulation menu and toolbar items act. They try the
 * stored configuration first, then the first one the project holds, and finally start a simulation
 * with no configuration id.
 */
package velsato.ide;

import java.util.Iterator;

import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.configuration.SimulationConfiguration;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

/**
 * The Class <code>SimulationConfigAction</code> starts a simulation with a
 * simulation configuration.
 * 
 */
public final class SimulationConfigAction extends Action implements IMenuCreator {

	private ProjectTableNavigator owner;

	private Menu menu;

	private MenuManager menuManager;
	
	private SimulationConfiguration configuration;
	
	static {
		ResourceBundleFactory.getResourceBundle("velsato.ide.action");
		ImageLoaderFactory.getImageLoader("velsato.ide.action");
	}


	/**
	 * Creates new instance of the class.
	 * 
	 * @param pProjectNavigator the project navigator.
	 */
	public SimulationConfigAction(ProjectTableNavigator pProjectNavigator) {
		// AS_RADIO_BUTTON gives the action a checked state, and run does nothing unless the action
		// is checked.
		super("", IAction.AS_RADIO_BUTTON);
		owner = pProjectNavigator;
	}

	public final void setConfiguration(SimulationConfiguration pConfiguration){
		// A null configuration is ignored, so the label, check state and target stay as they were.
		if (pConfiguration!=null){
			configuration=pConfiguration;
			setText(pConfiguration.getName() + " (" + configuration.getId() + ")");
			// Reads the workspace properties of owner.activeProject, so the navigator must have an
			// active project before this is called.
			IProperties properties = owner.activeProject.getWorkspace().getProperties("simulator");
			setChecked(configuration.getId().equals(properties.get("configuration", null)));
		}
	}
	
	/**
	 * @see org.eclipse.jface.action.IMenuCreator#dispose()
	 */
	public final void dispose() {

		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
	}

	/**
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
	 */
	public final Menu getMenu(Control parent) {
		if (menuManager != null && menu == null) {
			menu = menuManager.createContextMenu(parent);
		}
		return menu;
	}

	/**
	 * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
	 */
	public final Menu getMenu(Menu parent) {
		if (menuManager != null && menu == null) {
			menu = menuManager.createContextMenu(parent.getParent());
		}
		return menu;
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	@Override
	public final void run() {
		if (isChecked()){
			Project project = owner.activeProject;
			if (configuration != null){
				// A configuration set on this action wins; its id is passed straight on and the
				// fallback below is skipped.
				owner.simulate(null,configuration.getId(),true, false, false, SimulationStartMode.START_SIMULATION);return;
			}
			// Any other action id with no configuration set leaves run doing nothing.
			if (getId().equals("simActionMenuItem") || getId().equals("simActionToobarItem") ) {
				IProperties properties = owner.activeProject.getWorkspace().getProperties("simulator");
				String simulationConfigId = properties.get("configuration", null);
				SimulationConfiguration simulationConfig = null;
				if (simulationConfigId != null){
					// A stored id that no longer names one of the project's configurations gives
					// null here, which triggers the fallback below.
					simulationConfig =(SimulationConfiguration) project.getSimulationConfigurations().get(simulationConfigId);
				}
				if (simulationConfig == null){
					simulationConfigId = null;
					// Falls back to the first configuration in the map's iteration order; with an
					// empty map the id stays null.
					if (!project.getSimulationConfigurations().isEmpty()){
						Iterator it = project.getSimulationConfigurations().values().iterator();
						if (it.hasNext()){
							simulationConfigId = ((SimulationConfiguration) it.next()).getId();
						}
					}
				}
				if (simulationConfigId != null){
					owner.simulate(null,simulationConfigId,true, false, false, SimulationStartMode.START_SIMULATION);return;
				}
				else{
					// With no configuration at all, simulate gets a null id and its fifth argument
					// is true, unlike the other two calls.
					owner.simulate(null,null,true, false, true, SimulationStartMode.START_SIMULATION);return;
				}
			}
	    }
	}
}
