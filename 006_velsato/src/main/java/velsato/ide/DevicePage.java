/*
 * Wizard page where the user picks a device profile. The constructor starts a ProfileLoader thread
 * that fills devices and then calls updateDeviceList on the UI thread. createControl builds the
 * lister, search button and progress bar and also calls updateDeviceList, so the list appears
 * whichever of the two finishes first. A selection in the lister is stored in selectedProfile and
 * passed to the PackWizard, and setPageComplete keeps the error message in step with whether a
 * profile is chosen. Background code reports errors through showMessage, which posts a MessageTask
 * to the display.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.framework.widgets.DeviceLister;
import velsato.util.profile.Profile;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * In the first page of the wizard, the user selects the target device for
 * the new project.
 */
public final class DevicePage extends WizardPage {
	/**
	 * Here the list of devices/profiles is shown.
	 */
	private DeviceLister deviceLister;

	/**
	 * Text message resource bundle
	 */
	private static final ResourceBundle bundle = 
		ResourceBundleFactory.getResourceBundle("velsato.ide.comm.dialogs.packngo.wizard");
	
	/**
	 * Shall stop device search
	 */
	public boolean needsCleanup = false;

	/**
	 * Entry point; starts loading device list immediately
	 */
	public DevicePage() {
		// The page starts incomplete, which through the overridden setPageComplete also shows the
		// 'enter profile' error until a profile is chosen.
		super("DevicePage", bundle.getString("project.select.device"), null);
		setPageComplete(false);
		// load and resolve profiles in background thread
		new ProfileLoader(this).start();
	}
	
	/**
	 * Called to remember the profile and update the device lister
	 */
	public final void selectProfile(Profile profile) {
		this.selectedProfile = profile;
		updateDeviceList();
	}

	/**
	 * Updates the deviceLister
	 */
	void updateDeviceList() {
		// updateDeviceList can run before createControl or after the page is disposed, for example
		// when the loader thread finishes early, so it does nothing without a live lister.
		if (deviceLister == null || deviceLister.isDisposed()) return;
		
		try {
			//update discovered devices
			if (devices != null) {
				// Once profiles are loaded the search button is enabled; setVisible disables it
				// while devices is still null.
				deviceLister.setDevices(devices);

				if (searchButton != null && !searchButton.isDisposed())
					searchButton.setEnabled(true);
			}else if (selectedProfile!=null){
				// Without a loaded list, the remembered profile alone is shown, so selectProfile
				// still has a visible effect.
				deviceLister.addDevice(selectedProfile);
			}
			
			if (selectedProfile == null) {
				return;
			}

			//try to select the last known profile
			if (devices != null){
				// The selection is restored only when the profile is in the loaded list, but the
				// page is marked complete either way as long as a profile is remembered.
				int index = devices.indexOf(selectedProfile);
				
				if (deviceLister != null && !deviceLister.isDisposed()) {
					//make sure that the selection is actually showing
					if (index >= 0) {
						ArrayList ar = new ArrayList();
						ar.add(devices.get(index));
						deviceLister.setSelection(ar);
					}
					setPageComplete(true);
				}
			}
		}catch(VelsaToException2 e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Enable/disable elements as appropriate when the page is made visible.
	 */
	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		//enable/disable "next" button
		if (visible && devices == null) {
			searchButton.setEnabled(false);
		}
		else if (!visible && needsCleanup)
			DeviceFinder.cancelSearch();
	}

	/**
	 * Starts hidden; progressAnimator is built around it at the end of createControl, and
	 * ProfileLoader closes that animator when loading ends.
	 */
	public ProgressBar progressBar;
	public Button searchButton;
	public SwtProgressBar progressAnimator;
	
	public final void createControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		FormLayout topLayout = new FormLayout();
		topLayout.marginHeight = 6;
		topLayout.marginWidth = 0;
		top.setLayout(topLayout);

		deviceLister = new DeviceLister(top, SWT.SINGLE);
		deviceLister.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

		progressBar = new ProgressBar(top, SWT.HORIZONTAL | SWT.SMOOTH);
		searchButton = new Button(top, SWT.PUSH);
		searchButton.setText(bundle.getString("project.auto.search"));
		
		FormData progressBarData = new FormData();
		progressBarData.top = new FormAttachment(0, 0);
		progressBarData.left = new FormAttachment(0, 0);
		// The bar fills the top row up to 3 pixels left of the search button, which is pinned to
		// the right edge.
		progressBarData.right = new FormAttachment(searchButton, -3);
		progressBar.setLayoutData(progressBarData);
		progressBar.setVisible(false);
		
		FormData searchButtonData = new FormData();
		searchButtonData.right = new FormAttachment(100, 0);
		searchButtonData.top = new FormAttachment(0, 0);
		searchButton.setLayoutData(searchButtonData);
		
		//information text on below the device lister
		Composite dragHere = new Composite(top, SWT.NONE);
		FormData dragHereData = new FormData();
		dragHereData.left = new FormAttachment(0, 0);
		dragHereData.top = new FormAttachment(searchButton, 3);
		dragHereData.right = new FormAttachment(100, 0);
		// The lister fills the space between the search button row and the top of the info panel,
		// which is pinned to the bottom.
		dragHereData.bottom = new FormAttachment(dragHere, 0);
		deviceLister.setLayoutData(dragHereData);
		
		GridLayout dragHereLayout = new GridLayout(2, false);
		dragHereLayout.marginTop = 12;
		dragHereLayout.horizontalSpacing = 12;
		dragHereLayout.marginLeft = 12;
		dragHere.setLayout(dragHereLayout);
		
		final Label icon = new Label(dragHere, SWT.NONE);
		icon.setImage(Display.getDefault().getSystemImage(SWT.ICON_INFORMATION));
		GridData iconData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_VERTICAL);
		icon.setLayoutData(iconData);

		Label description = new Label(dragHere, SWT.WRAP);
		GridData descData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.FILL_HORIZONTAL);

		description.setLayoutData(descData);
		description.setText(bundle.getString("pack.n.go.select.profile.info"));

		FormData dragHerePosition = new FormData();
		dragHerePosition.bottom = new FormAttachment(100, 0);
		dragHerePosition.left = new FormAttachment(0, 0);
		dragHerePosition.right = new FormAttachment(100, 0);
		dragHere.setLayoutData(dragHerePosition);
		
		deviceLister.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent event) {
				List devices = deviceLister.getSelection();
				// An empty or null selection clears the profile in both the page and the wizard
				// and marks the page incomplete.
				if ((devices != null) && !devices.isEmpty()) {
					selectedProfile = ((Profile) devices.get(0));
					((PackWizard)getWizard()).setProfile(selectedProfile);
					setMessage("");
					setPageComplete(true);
				} else {
					selectedProfile = null;
					((PackWizard)getWizard()).setProfile(null);
					setPageComplete(false);
				}
			}

			public void widgetDefaultSelected(SelectionEvent event) {
				widgetSelected(event);
			}
		});

		// The button stays disabled while searching; updateDeviceList enables it again once a
		// device list is present.
		searchButton.addSelectionListener(new SelectionAdapter() {
			public final void widgetSelected(SelectionEvent e) {
				//disable "next" button
				searchButton.setEnabled(false);
				(new DeviceSearchThread(DevicePage.this)).start();
			}
		});
		setControl(top);
		
		progressAnimator = new SwtProgressBar(progressBar, this);

		// Covers the case where ProfileLoader finished before the controls existed and its update
		// was skipped.
		updateDeviceList(); //ensure that devices are shown if already available
	}
	
	/**
	 * Profile selected by user
	 */
	public Profile selectedProfile;
	
	/**
	 * Devices just found
	 */
	public java.util.List devices;

	/**
	 * COM ports denied for device discovery
	 */
	public List deniedPorts = (new DeveloperSettings("velsato.util.comm")).getList("denied.port", new java.util.ArrayList());
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.wizard.DialogPage#setPageComplete(boolean)
	 */
	public final void setPageComplete(boolean s) {
		// Passing true clears the message; false shows the localized 'enter profile' text as an
		// error.
		super.setPageComplete(s);
		if (!s)
			setMessage(bundle.getString("pack.n.go.enter.profile"), IMessageProvider.ERROR);
		else
			setMessage(null, IMessageProvider.ERROR);
	}
	
	public static DeviceLister getDeviceLister(DevicePage page) {
		return page.deviceLister;
	}

	public static ResourceBundle getResourceBundle() {
		return bundle;
	}

	/**
	 * Temporarily displays a message
	 * @param msg message
	 * @param severity severity, one of WizardPage.*
	 */
	void showMessage(String msg, int severity){
		final Display display = Display.getDefault();
		// asyncExec lets background threads such as ProfileLoader call this; the MessageTask
		// clears the message again after five seconds.
		display.asyncExec(new MessageTask(this, msg, severity, display));
	}
}
