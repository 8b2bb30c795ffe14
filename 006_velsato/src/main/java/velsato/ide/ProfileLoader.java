package velsato.ide;

import velsato.editor.VelsaToException2;
import velsato.util.profile.ProfileFactory;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Display;

/**
 * Loads the list of available profiles in the background and stores them in the page.
 */
public final class ProfileLoader extends Thread {
	private DevicePage devicePage;
	
	public ProfileLoader(DevicePage devicePage) {
		super();
		this.devicePage = devicePage;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			// The list is stored before updateDeviceList runs on the UI thread, which reads
			// devices from this page.
			devicePage.devices = ProfileFactory.listProfiles();
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					devicePage.updateDeviceList();
				}
				
			});
		} catch(VelsaToException2 e) {
			devicePage.showMessage(e.getMessage(), IMessageProvider.ERROR);
		}

		// Runs after success and after an VelsaToException2. progressAnimator is still null if
		// createControl has not run.
		if (devicePage.progressAnimator!=null) devicePage.progressAnimator.close();
	}
}
