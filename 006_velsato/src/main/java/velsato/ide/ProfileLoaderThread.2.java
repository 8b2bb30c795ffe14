package velsato.ide;

import java.util.ArrayList;
import java.util.List;

import velsato.util.display.ProgressBarManager;
import velsato.util.profile.Profile;

import org.eclipse.swt.widgets.Display;

/**
 * A thread which runs in the background to poll the connected device for its
 * profile.
 */
public final class ProfileLoaderThread extends Thread
{
	

	public final ProfileDialogTask context;

	public ProfileLoaderThread(ProfileDialogTask context)
	{
		this.context = context;
	}

	@Override
	public void run()
	{

		// The searcher is the current progress bar for the duration of the search; both the
		// success and DeviceException paths reset it to null.
		ProgressBarManager
				.setCurrentProgressBar(DeviceSelectionPage3.getSearcher(this.context.page));
			
		DeviceSelectionPage3.getSearcher(this.context.page).setMinimum(0);
		DeviceSelectionPage3.getSearcher(this.context.page).open();

		Display disp = Display.getDefault();

		List<Device3> devices;

		IdeWindowController controller = IdeWindowRegistry.get();
		// A controller may be absent; every use is guarded.
		if(controller != null)
		{
			controller.setBusy(false);
		}

		try
		{
			DeviceSelectionPage3.setSearching(this.context.page, true);
			// Only DeviceException is caught below; anything else ends the thread before the
			// controller is released or the search button is re-enabled.
			devices = DeviceFinder.getDevices3(this.context.page.deniedPorts);

			DeviceSelectionPage3.setSearching(this.context.page, false);
			DeviceSelectionPage3.getSearcher(this.context.page).close();
			ProgressBarManager.setCurrentProgressBar(null);

			if (devices != null && devices.size() > 0)
			{
				// Only the first device found is used.
				Device3 dev = devices.get(0);
				Profile target = dev.getProfile();
				if (target != null)
				{
					// The page's widgets are touched only on the UI thread, and this thread waits
					// until that is done.
					disp.syncExec(new Runnable()
					{
						public void run()
						{
							// Matching uses equals; a profile not in the list selects nothing and
							// leaves the page invalid.
							int i = DeviceSelectionPage3.getProfiles(ProfileLoaderThread.this.context.page).indexOf(target);

							// Nothing is changed once the dialog's list has been disposed.
							if (DeviceSelectionPage3.getDeviceLister(ProfileLoaderThread.this.context.page) != null
									&& !DeviceSelectionPage3.getDeviceLister(ProfileLoaderThread.this.context.page).isDisposed())
							{
								if (i >= 0)
								{
									// The list's own instance is selected, not the one read from
									// the device.
									ProfileLoaderThread.this.context.page.selectedProfile = (Profile) DeviceSelectionPage3.getProfiles(ProfileLoaderThread.this.context.page).get(i);
									List<Profile> sel = new ArrayList<Profile>();
									sel.add(ProfileLoaderThread.this.context.page.selectedProfile);
									DeviceSelectionPage3.getDeviceLister(ProfileLoaderThread.this.context.page).setSelection(sel);

									DeviceSelectionPage3.showMessage(
											ProfileLoaderThread.this.context.page, target.toString());
									ProfileLoaderThread.this.context.page.setValid(true);
								}
							}
						}
					});
				}
			}
			else
			{
				DeviceSelectionPage3.showMessage(
						this.context.page,
						DeviceSelectionPage3.getBundle().getString("message.no.device.connected"));
			}
		}
		catch (DeviceException err)
		{
			DeviceSelectionPage3.setSearching(this.context.page, false);
			DeviceSelectionPage3.getSearcher(this.context.page).close();
			ProgressBarManager.setCurrentProgressBar(null);

			DeviceSelectionPage3.showMessage(this.context.page, err.getMessage());

		}

		if(controller != null)
		{
			controller.release();
		}
		
		// Runs on both caught paths so another search can be started.
		disp.syncExec(new Runnable()
		{
			public void run()
			{
				if (!DeviceSelectionPage3.getSearchButton(ProfileLoaderThread.this.context.page).isDisposed())
				{
					DeviceSelectionPage3.getSearchButton(ProfileLoaderThread.this.context.page).setEnabled(true);
				}
			}
		});
	}
}
