package velsato.ide;

import velsato.framework.frame.INavigatorManager;
import velsato.framework.view.AbstractView;
import velsato.framework.view.AbstractViewAdapter;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;

/**
 * Das Ansicht fuer den Deviceexplorer, dient nur dem Erzeugen der View.
 *
 */
public final class DeviceBrowserView extends AbstractViewAdapter {

	/** Navigatormanager, der die Navigatoren verwaltet. */
	public INavigatorManager navigatorManager;

	/** Das Model des Device-Browsers. */
	public LinkerFactory deviceBrowserModel;

	/**
	 * Konstruktor.
	 *
	 * @param NManager
	 *            NavigatorManager
	 * @param DBrowserModel
	 *            Das Model des Device-Browsers.
	 */
	public DeviceBrowserView(INavigatorManager NManager,
			LinkerFactory DBrowserModel) {
		// Both values are passed unchanged to each view built in openInternal.
		navigatorManager = NManager;
		deviceBrowserModel = DBrowserModel;
	}

	public final String getName() {
		// Fixed internal name. The translated name comes from getDisplayName.
		return ("Device View");
	}

	@Override
	public final String getIconName() {
		return ("device_perspective.gif");
	}

	@Override
	public final String getResourcePath() {
		return ("velsato.ide.devicebrowser");
	}

	@Override
	public final String getDisplayName() {
		return m_resourceBundle.getString("device.browser");
	}

	@Override
	public final AbstractView openInternal(IViewFrame frame) throws ViewException {
		// Each call builds a new DeviceBrowser that shares the same navigator manager and
		// model.
		return new DeviceBrowser(frame,preferences,
				navigatorManager, deviceBrowserModel);
	}
}
