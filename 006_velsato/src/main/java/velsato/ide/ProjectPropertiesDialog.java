/*
 * JFace preference dialog for one project's properties. The pages are built in create(), not in
 * the constructor. Each page is wrapped in a PreferenceNode and added to the manager's root in
 * this order: general, info, device, library, then main-class and simulator only when the project
 * has a "classes" layer, then filters. All nodes are added before super.create(), which builds the
 * dialog from the manager's contents. The pages and nodes stay reachable through public fields
 * after creation.
 */
package velsato.ide;

import java.util.List;

import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Shell;

public final class ProjectPropertiesDialog extends PreferenceDialog {

	private final static ResourceBundle resources = ResourceBundleFactory
            .getResourceBundle("velsato.ide.project.dialogs");

	public PreferencePage generalPage;

	public PreferenceNode generalNode;

	public PreferencePage infoPage;

	public PreferenceNode infoNode;

	public PreferencePage devicePage;

	public PreferenceNode deviceNode;

	public PreferencePage libraryPage;

	public PreferenceNode libraryNode;

	public PreferencePage mainClassPage;

	public PreferenceNode mainClassNode;

	public PreferencePage simulatorPage;

	public PreferenceNode simulatorNode;

	public ExclusionFiltersPage filtersPage;

	public PreferenceNode filtersNode;

    public Project project;

	public List projectLayers = null;

	public IProperties properties;

	public ProjectPropertiesDialog(final Shell theShell,
	final Project theProject, final List layers) {
		// Starts with an empty manager; create() fills it. The layers passed in are handed only to
		// the general page.
		super(theShell, new PreferenceManager());
		this.project = theProject;
		this.projectLayers = layers;
		this.setMinimumPageSize(400, 300);
	}

	@Override
	public final void create() {
		final PreferenceManager pm = this.getPreferenceManager();
		this.generalPage = new ProjectGeneralPage(this.project,
				this.projectLayers);
		this.generalNode = new PreferenceNode("general", this.generalPage);
		pm.addToRoot(this.generalNode);
		this.infoPage = new ProjectInfoPreferencePage(this.project);
		this.infoNode = new PreferenceNode("info", this.infoPage);
		pm.addToRoot(this.infoNode);
		this.devicePage = new DeviceSelectionPreferencePage(this.project);
		this.libraryPage = new LibrariesPage(this.project);
		this.deviceNode = new PreferenceNode("device", this.devicePage);
		this.libraryNode = new PreferenceNode("library", this.libraryPage);
		pm.addToRoot(this.deviceNode);
		pm.addToRoot(this.libraryNode);

		// Without a "classes" layer, mainClassPage, mainClassNode, simulatorPage and simulatorNode
		// stay null, so code reading these fields must check for that.
		if (this.project.getProjectLayer("classes") != null) {
			this.mainClassPage = new MainClassPage(this.project);
			this.mainClassNode = new PreferenceNode("mainclass",
					this.mainClassPage);
			pm.addToRoot(this.mainClassNode);

			this.simulatorPage = new SimulatorPreferencePage(this.project);
			this.simulatorNode = new PreferenceNode("simulator",
					this.simulatorPage);
			pm.addToRoot(this.simulatorNode);
		}

		this.filtersPage = new ExclusionFiltersPage(this.project);
		this.filtersNode = new PreferenceNode("filters", this.filtersPage);
		pm.addToRoot(this.filtersNode);

		super.create();

		// The title is set only after super.create(), because the shell does not exist before that
		// call.
		this.getShell().setText(
		        ProjectPropertiesDialog.resources.getString("project.properties"));
	}

	@Override
	public final boolean close() {
		/*
		 * Do not store the selected node !
		 */
		this.setSelectedNodePreference(null);
		// The stored selection is cleared before the JFace close runs, so no remembered page is
		// left behind.
		return super.close();
	}
}
