/*
 * Runs a device search off the UI thread for a DeviceSelectionPage and, when a device is found,
 * selects that device's profile on the page. For the duration of the search it registers the
 * page's progress updater as the current progress bar and deactivates the active configuration
 * window, then reverses both. The page's cleanupOnHide flag is true only while DeviceFinder
 * searches. All widget access goes through Display.syncExec, which runs the code on the UI thread
 * and waits for it to finish.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

public final class ProfileLoadThread extends Thread {
	public final DeviceSelectionPage page;

	public ProfileLoadThread(final DeviceSelectionPage page) {
		super();
		this.page = page;
	}

	@Override
	public final void run() {
		ProgressBarManager.setCurrentProgressBar(page.progressUpdater);
		page.progressUpdater.setMinimum(0);
		page.progressUpdater.open();
		final Display display = Display.getDefault();
		Configuration config = IdeWindowRegistry.get();
	
		if (config!=null)
			config.setActive(false);
		try {
			page.cleanupOnHide = true;
			List devices = DeviceFinder.getDevices(page.deniedPorts);
			page.cleanupOnHide = false;
			page.progressUpdater.close();
			ProgressBarManager.setCurrentProgressBar(null);
			if (devices == null || devices.size() <= 0) {
				DeviceSelectionPage.showMessage
					(
						page,
						DeviceSelectionPage.getBundle().getString(
							"message.no.device.connected"),
						IMessageProvider.ERROR);
			} else {
				// Only the first device found is used.
				Device dev = (Device) devices.get(0);
				final Profile profile = dev.getProfile();
				if (profile != null) {
					display.syncExec(new Runnable() {
						public final void run() {
							int k = page.profiles.indexOf(profile);
							// The page may have closed while the search ran, so a missing or
							// disposed lister ends the update without touching any widgets.
							if(DeviceSelectionPage.getDeviceLister(page) == null ||
									DeviceSelectionPage.getDeviceLister(page).isDisposed())
								return;
							
							// If the profile is not in the page's list, nothing is selected and
							// the page stays incomplete.
							if (k >= 0) {
								ArrayList sel = new ArrayList();
								sel.add(page.profiles.get(k));
								DeviceSelectionPage.getDeviceLister(page).setSelection(sel);
								DeviceSelectionPage.showMessage
									(page, profile.toString(), IMessageProvider.INFORMATION);
								if (page.project != null) {
									page.project.setProfile(profile);
								}
								page.setPageComplete(true);
							}
						}
					});
				}
			}
		} catch (DeviceException ex) {
			/*
			 * There has been an exception, so reset the "cleanupOnHide" flag.
			 * Close and reset the progress updater.
			 * Display an error message on the page.
			 */
			page.cleanupOnHide = false;
			page.progressUpdater.close();
			ProgressBarManager.setCurrentProgressBar(null);
			DeviceSelectionPage.showMessage
				(page, ex.getMessage(), IMessageProvider.ERROR);
		}
		// This is reached both after a normal result and after a DeviceException, so the
		// configuration window becomes active again in both cases.
		if (config!=null)
			config.setActive(true);
			
		// The search button is re-enabled on the UI thread, unless it was disposed while the
		// search ran.
		display.syncExec(new Runnable() {
			public final void run() {
				if (!page.searchButton.isDisposed()) {
					page.searchButton.setEnabled(true);
				}
			}
		});
	}
}
