package velsato.framework.widgets;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import velsato.ide.NavigableItem;
import velsato.util.display.ImageStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The device list of the device dialog: a double-click on a device takes it.
 */
public class DeviceListerTest {

	@Test
	public void aDoubleClickOnTheSelectedDeviceIsReported() throws Exception {
		Shell shell = new Shell(Display.getDefault());
		try {
			DeviceLister lister = new DeviceLister(shell, SWT.SINGLE);
			lister.setDevices(Collections.singletonList(new NavigableItem() {
				public ImageStream getIcon() {
					return null;
				}
				public String getLocationString() {
					return null;
				}
				public String getCustomName() {
					return null;
				}
				public String toString() {
					return "Board";
				}
			}));
			final int[] doubleClicks = {0};
			lister.addSelectionListener(new SelectionAdapter() {
				public void widgetDefaultSelected(SelectionEvent e) {
					doubleClicks[0]++;
				}
			});
			DevicePreviewer device = (DevicePreviewer) ((Composite) lister.getContent()).getChildren()[0];
			// the first click selects the device, the double-click follows
			device.mouseDown(null);
			device.mouseDoubleClick(null);

			assertEquals(1, doubleClicks[0]);
		} finally {
			shell.dispose();
		}
	}
}
