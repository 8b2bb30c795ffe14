package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

public final class ProfileLoadThread extends Thread {
	public final DeviceSelectionPage.SearchListener host;

	public ProfileLoadThread(final DeviceSelectionPage.SearchListener host) {
		super();
		this.host = host;
	}

	@Override
	public final void run() {
		ProgressBarManager.setCurrentProgressBar(host.page.progressUpdater);
		host.page.progressUpdater.setMinimum(0);
		host.page.progressUpdater.open();
		final Display display = Display.getDefault();
		Configuration config = IdeWindowRegistry.get();
	
		if (config!=null)
			config.setActive(false);
		try {
			host.page.cleanupOnHide = true;
			List devices = DeviceFinder.getDevices3(host.page.deniedPorts);
			host.page.cleanupOnHide = false;
			host.page.progressUpdater.close();
			ProgressBarManager.setCurrentProgressBar(null);
			if (devices == null || devices.size() <= 0) {
				DeviceSelectionPage.showMessage
					(
						host.page,
						DeviceSelectionPage.getBundle().getString(
							"message.no.device.connected"),
						IMessageProvider.ERROR);
			} else {
				Device2 dev = (Device2) devices.get(0);
				final Profile profile = dev.getProfile();
				if (profile != null) {
					display.syncExec(new Runnable() {
						public final void run() {
							int k = host.page.profiles.indexOf(profile);
							if(DeviceSelectionPage.getDeviceLister(host.page) == null ||
									DeviceSelectionPage.getDeviceLister(host.page).isDisposed())
								return;
							
							if (k >= 0) {
								ArrayList sel = new ArrayList();
								sel.add(host.page.profiles.get(k));
								DeviceSelectionPage.getDeviceLister(host.page).setSelection(sel);
								DeviceSelectionPage.showMessage
									(host.page, profile.toString(), IMessageProvider.INFORMATION);
								if (host.page.project != null) {
									host.page.project.setProfile(profile);
								}
								host.page.setPageComplete(true);
							}
						}
					});
				}
			}
		} catch (DeviceAccessException ex) {
			/*
			 * There has been an exception, so reset the "cleanupOnHide" flag.
			 * Close and reset the progress updater.
			 * Display an error message on the page.
			 */
			host.page.cleanupOnHide = false;
			host.page.progressUpdater.close();
			ProgressBarManager.setCurrentProgressBar(null);
			DeviceSelectionPage.showMessage
				(host.page, ex.getMessage(), IMessageProvider.ERROR);
		}
		if (config!=null)
			config.setActive(true);
			
		display.syncExec(new Runnable() {
			public final void run() {
				if (!host.page.searchButton.isDisposed()) {
					host.page.searchButton.setEnabled(true);
				}
			}
		});
	}
}
