package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

/**
 * This Thread searches the ports for a connected device
 * and selects the profile of the first device found.
 * 
 */
public final class DeviceSearchThread extends Thread {
	public final DevicePage page;
	
	/**
	 * Constructor.
	 * 
	 * @param control the listener that started the search
	 */
	public DeviceSearchThread(DevicePage control) {
		super();
		page=control;
	}
	
	/**
	 * Runs the thread.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		List deviceList;
		Device deviceLink;
		// The progress bar is registered before the scan and cleared again on both the success
		// path and the ArchiveException path.
		ProgressBarManager.setCurrentProgressBar(page.progressAnimator);
		page.progressAnimator.setMinimum(0);
		page.progressAnimator.open();
		Display display = Display.getDefault();
		
		// The service may be null if it isn't available. If present,
		// it is paused while scanning for the device.
		Configuration service = IdeWindowRegistry.get();
		
		if (service != null) {
			service.setActive(false);
		}
	
		try {
			// Now retrieve the device
			page.needsCleanup = true;
			// needsCleanup is true only while this call is running.
			deviceList = velsato.ide.DeviceFinder.getDevices(page.deniedPorts);
			page.needsCleanup = false;
			page.progressAnimator.close();
			ProgressBarManager.setCurrentProgressBar(null);
			if (deviceList != null && deviceList.size() > 0) {
				// Only the first device found is used; a device without a profile changes nothing.
				deviceLink = (Device) deviceList.get(0);
				final Profile profile = deviceLink.getProfile();
				if (profile != null) {
					// Widget access must run on the UI thread, hence syncExec.
					display.syncExec(new Runnable() {
						public void run() {
							int selected = page.devices.indexOf(profile);
							/* we have to check the deviceLister, because this runnable could also
							 * be executed, if another page occurs! */
							if (DevicePage.getDeviceLister(page) != null && !DevicePage.getDeviceLister(page).isDisposed()) {
								// A profile missing from the page's device list selects nothing
								// and leaves the page incomplete.
								if (selected >= 0) {
									java.util.List selection = new ArrayList();
									selection.add(page.devices.get(selected));
									DevicePage.getDeviceLister(page).setSelection(selection);
									page.showMessage(profile.toString(),IMessageProvider.INFORMATION);
									page.selectedProfile = profile;
									
									((PackWizard) page.getWizard()).setProfile(page.selectedProfile);
									page.setPageComplete(true);
								}
							}
						}
					});
				}
			} else {
				page.showMessage(DevicePage.getResourceBundle().getString("message.no.device.connected"),IMessageProvider.ERROR);
			}
		} catch (DeviceException e) {
			page.needsCleanup = false;
			page.progressAnimator.close();
			ProgressBarManager.setCurrentProgressBar(null);
			page.showMessage(e.getMessage(),IMessageProvider.ERROR);
		}

		// return the configurations service
		if (service != null) {
			// Released only after the scan, matching the setActive(false) above.
			service.setActive(true);
		}
		
		// reenable search button
		display.syncExec(new Runnable() {
			public void run() {
				// The button is re-enabled after both a result and an ArchiveException, unless its
				// widget is already disposed.
				if (!page.searchButton.isDisposed()) {
					page.searchButton.setEnabled(true);
				}
			}
		});
	}
}
