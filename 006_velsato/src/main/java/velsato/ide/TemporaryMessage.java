/*
 * Runs on the UI thread after the page posts it with asyncExec. It shows the message, then
 * schedules a reset to the page's default "project.select.device" text 5000 ms later.
 * SWTExceptions in either step, such as from a page disposed in between, are ignored.
 */
package velsato.ide;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

public final class TemporaryMessage implements Runnable {
    private final String message;
    private final Display display;
    private final DeviceSelectionPreferencePage page;

    public TemporaryMessage(final DeviceSelectionPreferencePage page, final String message, final Display display) {
        this.page = page;
        this.message = message;
        this.display = display;
    }

    public void run() {
        try {
            page.setMessage(message);
            display.timerExec(5000, new Runnable() {
                public void run() {
                    try {
                        page.setMessage(DeviceSelectionPreferencePage.getBundle().getString("project.select.device"));
                    } catch (final SWTException e) {
                    }
                }
            });
        } catch (final SWTException e) {
        }
    }
}
