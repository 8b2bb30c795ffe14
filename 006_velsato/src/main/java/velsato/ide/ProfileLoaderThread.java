/*
 * Runs one of two background jobs, chosen by the constructor used, since exactly one of page and
 * preferencePage is non-null. For a DeviceSelectionPage it lists all profiles from ProfileFactory,
 * then on the UI thread hands them to the page's device lister, re-enables the search button and
 * refreshes the selection, and finally closes the page's progress updater. For a
 * DeviceSelectionPreferencePage it queries connected devices, selects the first device's profile
 * in the page's list and re-enables the search button. Widget work goes through Display.syncExec,
 * so this thread waits until the UI thread has run it.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.VelsaToException2;
import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;
import velsato.util.profile.ProfileFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;

/**
 * This class loads a new list of profiles from the {@link ProfileFactory}
 * and sets it to the device lister of the page. Afterwards the search
 * button is enabled again and the progress display is closed. If there
 * was an error while loading, an error message is shown on the page.
 * Made for a DeviceSelectionPreferencePage, it instead polls the connected device
 * for its profile in the background.
 * 
 */
public final class ProfileLoaderThread extends Thread{
	public final DeviceSelectionPage page;

	public final DeviceSelectionPreferencePage preferencePage;

	public ProfileLoaderThread(DeviceSelectionPage page) {
		this.page = page;
		this.preferencePage = null;
	}

	public ProfileLoaderThread(DeviceSelectionPreferencePage preferencePage) {
		this.page = null;
		this.preferencePage = preferencePage;
	}

	public final void run() {
		if (preferencePage != null) {
			searchDevice();
			return;
		}

		try {
			// page.profiles is assigned on this thread before syncExec, so the runnable reads the
			// new list; if listing throws VelsaToException2, the UI update is skipped, the search
			// button is not re-enabled here, and the error is shown on the page.
			page.profiles = ProfileFactory.listProfiles();
			Display.getDefault().syncExec(new Runnable() {
				public final void run() {
					try {
						// Each widget is checked for disposal on its own because the page can be
						// closed while profiles load.
						if (!DeviceSelectionPage.getDeviceLister(page).isDisposed())
							DeviceSelectionPage.getDeviceLister(page).setDevices(page.profiles);
						if (!page.searchButton.isDisposed())
							page.searchButton.setEnabled(true);
						if (!DeviceSelectionPage.getDeviceLister(page).isDisposed())
							DeviceSelectionPage.refreshSelection(page);
					} catch (VelsaToException2 e) {
						e.printStackTrace();
					}
				}
			});
		} catch (VelsaToException2 e) {
			DeviceSelectionPage.showMessage(page, e.getMessage(), WizardPage.ERROR);
		}
		// Reached on both the success and the error path, so the progress display is closed either
		// way.
		page.progressUpdater.close();
	}

	/**
	 * Asks the connected device for its profile and selects that profile on the project
	 * properties page.
	 */
	private void searchDevice()
	{

		ProgressBarManager
				.setCurrentProgressBar(DeviceSelectionPreferencePage.getSearcher(this.preferencePage));
			
		DeviceSelectionPreferencePage.getSearcher(this.preferencePage).setMinimum(0);
		DeviceSelectionPreferencePage.getSearcher(this.preferencePage).open();

		Display disp = Display.getDefault();

		List<Device> devices;

		// The registered configuration, if any, is deactivated for the search and reactivated
		// after it, whether devices were found or a DeviceException was caught.
		Configuration controller = IdeWindowRegistry.get();
		if(controller != null)
		{
			controller.setActive(false);
		}

		try
		{
			DeviceSelectionPreferencePage.setSearching(this.preferencePage, true);
			devices = DeviceFinder.getDevices(this.preferencePage.deniedPorts);

			// The searching flag, the searcher and the current progress bar are reset here and
			// again in the catch block, so the progress display closes whether or not getDevices
			// throws.
			DeviceSelectionPreferencePage.setSearching(this.preferencePage, false);
			DeviceSelectionPreferencePage.getSearcher(this.preferencePage).close();
			ProgressBarManager.setCurrentProgressBar(null);

			if (devices != null && devices.size() > 0)
			{
				// Only the first device is used; if its profile is null, nothing is selected and
				// no message is shown.
				Device dev = devices.get(0);
				Profile target = dev.getProfile();
				if (target != null)
				{
					disp.syncExec(new Runnable()
					{
						public void run()
						{
							// indexOf relies on Profile equality; when the device's profile is not
							// in the page's list, i is -1 and the selection and validity stay
							// unchanged.
							int i = DeviceSelectionPreferencePage.getProfiles(ProfileLoaderThread.this.preferencePage).indexOf(target);

							if (DeviceSelectionPreferencePage.getDeviceLister(ProfileLoaderThread.this.preferencePage) != null
									&& !DeviceSelectionPreferencePage.getDeviceLister(ProfileLoaderThread.this.preferencePage).isDisposed())
							{
								if (i >= 0)
								{
									ProfileLoaderThread.this.preferencePage.selectedProfile = DeviceSelectionPreferencePage.getProfiles(ProfileLoaderThread.this.preferencePage).get(i);
									List<Profile> sel = new ArrayList<Profile>();
									sel.add(ProfileLoaderThread.this.preferencePage.selectedProfile);
									DeviceSelectionPreferencePage.getDeviceLister(ProfileLoaderThread.this.preferencePage).setSelection(sel);

									DeviceSelectionPreferencePage.showTemporaryMessage(
											ProfileLoaderThread.this.preferencePage, target.toString());
									ProfileLoaderThread.this.preferencePage.setValid(true);
								}
							}
						}
					});
				}
			}
			else
			{
				// A null or empty device list shows the no-device message instead.
				DeviceSelectionPreferencePage.showTemporaryMessage(
						this.preferencePage,
						DeviceSelectionPreferencePage.getBundle().getString("message.no.device.connected"));
			}
		}
		catch (DeviceException err)
		{
			DeviceSelectionPreferencePage.setSearching(this.preferencePage, false);
			DeviceSelectionPreferencePage.getSearcher(this.preferencePage).close();
			ProgressBarManager.setCurrentProgressBar(null);

			DeviceSelectionPreferencePage.showTemporaryMessage(this.preferencePage, err.getMessage());

		}

		if(controller != null)
		{
			controller.setActive(true);
		}
		
		disp.syncExec(new Runnable()
		{
			public void run()
			{
				if (!DeviceSelectionPreferencePage.getSearchButton(ProfileLoaderThread.this.preferencePage).isDisposed())
				{
					DeviceSelectionPreferencePage.getSearchButton(ProfileLoaderThread.this.preferencePage).setEnabled(true);
				}
			}
		});
	}
}
