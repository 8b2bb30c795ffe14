package velsato.ide;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * This class shows a message on the page and hides it again after five
 * seconds.
 *
 */
public final class DelayedMessageRunnable implements Runnable{
	public final DeviceSelectionPage  page;
	public final String               message;
	public final int                  messageType;
	public final Display              display;

	public DelayedMessageRunnable(
			DeviceSelectionPage page,
			String message,
			int messageType,
			Display display){
		this.page = page;
		this.message = message;
		this.messageType = messageType;
		this.display = display;
	}

	/**
	 * This must run on the UI thread. After 5000 ms the timer clears whatever message is shown at
	 * that time.
	 */
	public final void run(){
		try {
			page.setMessage(message, messageType);
			display.timerExec(
					5000,
					new Runnable(){
						public final void run(){
							try {
								page.setMessage("");
							} catch (SWTException e) {
								// ignored, e.g. if the page has
								// already been disposed
							}
						}
					});
		} catch (SWTException e) {
			// ignored, e.g. if the page has already been disposed
		}
	}
}
