package velsato.ide;

import velsato.editor.VelsaToException2;
import velsato.util.profile.ProfileFactory;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Display;

/**
 * This class loads a new list of profiles from the {@link ProfileFactory}
 * and sets it to the device lister of the page. Afterwards the search
 * button is enabled again and the progress display is closed. If there
 * was an error while loading, an error message is shown on the page.
 * 
 */
public final class ProfileLoaderThread extends Thread{
	public final DeviceSelectionPage page;

	public ProfileLoaderThread(DeviceSelectionPage page) {
		this.page = page;
	}

	public final void run() {

		try {
			// The profiles are listed on this background thread. Widget updates go to the UI
			// thread through syncExec, which waits until they are done.
			page.profiles = ProfileFactory.listProfiles();
			Display.getDefault().syncExec(new Runnable() {
				public final void run() {
					try {
						// The page may be closed while loading, so each widget is checked for
						// disposal before it is used.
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
		// Reached after a successful load and after a failed one, so the progress display is
		// closed in both cases.
		page.progressUpdater.close();
	}
}
