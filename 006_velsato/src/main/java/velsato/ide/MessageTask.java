package velsato.ide;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Temporarily displays a message on the given page
 */
public final class MessageTask implements Runnable {
	private final DevicePage devicePage;
	private final String message;
	private final int severity;
	private final Display display;

	public MessageTask(DevicePage devicePage, String message, int severity, Display display) {
		this.devicePage = devicePage;
		this.message = message;
		this.severity = severity;
		this.display = display;
	}

	public void run() {
		try {
			devicePage.setDescription(null);
			devicePage.setMessage(message, severity);
			// The message is cleared after 5000 ms on the same display. The inner catch is needed
			// because the page may be disposed by then.
			display.timerExec(5000, new Runnable() {
				public void run() {
					try {
						devicePage.setMessage(null, severity);
					} catch (SWTException e) {
						//May happen if wizard page has already been disposed
					}
					}
				});
		} catch (SWTException e) {
			//May happen if wizard page has already been disposed
		}
	}
}
