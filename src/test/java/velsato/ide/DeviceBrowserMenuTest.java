package velsato.ide;

import static org.junit.Assert.assertTrue;

import velsato.framework.view.editors.AbstractViewWindow;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The device browser, opened as the IDE opens it: once its window is active, the device menu
 * with its commands is in the window's menu bar.
 */
public class DeviceBrowserMenuTest {

	@Test
	public void theDeviceMenuShowsInTheWindowsMenuBar() {
		Shell shell = new Shell(Display.getDefault());
		try {
			DeviceBrowserView browser = new DeviceBrowserView(null, LinkerFactory.getInstance());
			AbstractViewWindow window = new AbstractViewWindow(shell, new DefaultProperties());
			browser.setProperties(new DefaultProperties());
			window.setView(browser);
			window.m_viewFolder.activated(true);
			IContributionItem device = window.getMenuBarManager().find("menu.device");
			// JFace hides a menu without visible items
			assertTrue(device != null && device.isVisible());
		} finally {
			shell.dispose();
		}
	}
}
