package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.framework.widgets.DeviceLister;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;
import velsato.util.profile.ProfileIdentifier;
import velsato.util.project.Project;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * This is the page to select the target device type for project creation.
 * 
 */
public final class DeviceSelectionPage extends WizardPage {

	private DeviceLister deviceLister;
	/**
	 * Read once for each page instance from the developer settings of "velsato.util.comm", with
	 * an empty list given as the default.
	 */
	public List deniedPorts = (new DeveloperSettings("velsato.util.comm"))
			.getList("denied.port", new ArrayList());
	/**
	 * Null until the loader thread fills it. setVisible uses null to decide whether to start
	 * loading, and syncSelection treats null as nothing to match against.
	 */
	public List profiles;
	public Project project;
	public ProgressBar progressBar;
	public Button searchButton;

	private static final ResourceBundle bundle = ResourceBundleFactory
			.getResourceBundle("velsato.ide.project.dialogs.wizard");

	public DeviceSelectionPage() {
		super("DevicePage", bundle.getString("project.select.device"), null);
		// The page stays incomplete until a device is selected, so the wizard cannot go on without
		// a target profile.
		setPageComplete(false);
	}

	public void setProject(Project project) {
		this.project = project;
		syncSelection();
	}

	/**
	 * This method synchronizes the selection of the device list with the
	 * project's current target profile, or with the profile preselected
	 * in the wizard's properties.
	 * It is called when a project is set and after the profiles have
	 * been loaded.
	 * 
	 */
	private void syncSelection() {

		if(project == null){
			// no project loaded, clear selection
			deviceLister.setSelection(null);
			setPageComplete(false);
			return;
		}
		
		Profile profile = project.getProfile();
		Profile preselectedProfile = null;

		IProperties newProjectProperties;
		// The wizard properties may carry a profile preselected for a new project. It is used only
		// when the project itself has no profile.
		if ((newProjectProperties = ((ProjectWizard) getWizard()).properties) != null) {
			// If the preselected profile cannot be created, the VelsaToException2 is ignored and
			// matching uses the project's profile or the lister's selection instead.
			try {
				// load the preselected device profile
				ProfileIdentifier profileIdentifier = new ProfileIdentifier(
						newProjectProperties.get("project.new.profile", null));
				preselectedProfile = ProfileFactory.createProfile(profileIdentifier);
			} catch (VelsaToException2 e) {
			}
		}

		// With no profile to look for, or no list loaded yet, the lister's current selection
		// decides the project profile and whether the page is complete.
		if ((profile == null && preselectedProfile == null) || profiles == null) {
			// nothing to match against, take over the lister's selection
			if (deviceLister != null && !deviceLister.isDisposed()) {
				List selection = deviceLister.getSelection();
				if (selection != null && !selection.isEmpty()) {
					if (project != null) {
						project.setProfile((Profile) selection.get(0));
						setPageComplete(true);
					}
				} else {
					deviceLister.setSelection(null);
					setPageComplete(false);
				}
			}
			return;
		}

		// The lookup depends on Profile equality, and the project's own profile comes before the
		// preselected one. If neither is in the list, index is -1 and the selection and completion
		// state stay as they were.
		int index = profiles.indexOf(profile != null ? profile : preselectedProfile);
		if (deviceLister == null || deviceLister.isDisposed())
			return;
		if (index >= 0) {
			// The instance from the list is stored, so the lister and the project hold the same
			// object.
			Profile sProfile = (Profile) profiles.get(index);
			// select the correct one
			List selection = new ArrayList();
			selection.add(sProfile);
			deviceLister.setSelection(selection);
			project.setProfile(sProfile);
			setPageComplete(true);
		}
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		// Profiles are loaded only the first time the page is shown. The search button stays
		// disabled until the loader thread enables it again.
		if (visible && profiles == null) {
			searchButton.setEnabled(false);
			new ProfileLoaderThread(this).start();
		} else if (!visible && cleanupOnHide)
			DeviceFinder.cancelSearch();
	}

	public void
	createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		FormLayout mainDialogLayout = new FormLayout();
		mainDialogLayout.marginHeight = 6;
		mainDialogLayout.marginWidth = 0;
		container.setLayout(mainDialogLayout);

		deviceLister = new DeviceLister(container, SWT.SINGLE);
		deviceLister.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_LIST_BACKGROUND));
		progressBar = new ProgressBar(container, SWT.SMOOTH
				| SWT.HORIZONTAL);
		searchButton = new Button(container, SWT.PUSH);
		searchButton.setText(bundle.getString("project.auto.search"));

		// set the layout attachments of the widgets
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		// The progress bar fills the space left of the search button with a 3 pixel gap, and it
		// stays hidden until it is needed.
		data.right = new FormAttachment(searchButton, -3);
		progressBar.setLayoutData(data);
		progressBar.setVisible(false);

		data = new FormData();
		data.right = new FormAttachment(100, 0);
		data.top = new FormAttachment(0, 0);
		searchButton.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0, 0);
		// The device list starts 3 pixels below the button and fills the rest of the page.
		data.top = new FormAttachment(searchButton, 3);
		data.right = new FormAttachment(100, 0);
		data.bottom = new FormAttachment(100, 0);
		deviceLister.setLayoutData(data);

		deviceLister.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
				// A double click acts the same as a single selection.
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e) {
				List list = deviceLister.getSelection();
				if (list != null && !list.isEmpty()) {
					// Only the first selected entry counts. An empty selection clears the project
					// profile and marks the page incomplete.
					if (project != null)
						project.setProfile((Profile) list.get(0));
					setMessage("");
					setPageComplete(true);
				} else {
					if (project != null)
						project.setProfile(null);
					setPageComplete(false);
				}
			}
		});

		searchButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				searchButton.setEnabled(false);
				new ProfileLoadThread(DeviceSelectionPage.this).start();
			}
		});
		setControl(container);
		progressUpdater = new SwtProgressBar(progressBar, this);
	}

	/**
	 * This method will display a message but only for 5 seconds. After that
	 * time the message will disappear.
	 * 
	 * @param message
	 *            The message.
	 * @param type
	 *            The type of the message.
	 * 
	 */
	private void showMessage(final String message, final int type) {
		// Display.getDefault is used because callers may not be on the UI thread. asyncExec
		// returns without waiting.
		final Display threadDisplay = Display.getDefault();
		threadDisplay.asyncExec(new DelayedMessageRunnable(this, message, type, threadDisplay));
	}

	/**
	 * These static accessors let helper classes in this package reach private members of the page.
	 */
	public static DeviceLister getDeviceLister(DeviceSelectionPage page) {
		return page.deviceLister;
	}

	public static void refreshSelection(DeviceSelectionPage page) {
		page.syncSelection();
	}

	public static void showMessage(DeviceSelectionPage page, String message, int type) {
		page.showMessage(message, type);
	}

	public static ResourceBundle getBundle() {
		return bundle;
	}

	// common members
	public SwtProgressBar progressUpdater;
	/**
	 * When true, hiding the page cancels a device search that is still running.
	 */
	public boolean cleanupOnHide = false;
}
