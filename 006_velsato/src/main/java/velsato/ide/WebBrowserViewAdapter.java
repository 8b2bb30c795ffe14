/*
 * Registers the internal web browser view and lets callers open a URL in it. openInternal creates
 * the view and remembers it, and openURL forwards only to that remembered view.
 */
package velsato.ide;

import java.net.URL;

import velsato.framework.view.AbstractInternalViewAdapter;
import velsato.framework.view.AbstractView;
import velsato.util.plugin.view.IBrowser;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewException;
import velsato.util.resource.ResourceBundleFactory;

public class WebBrowserViewAdapter extends AbstractInternalViewAdapter implements IBrowser {
	private static final String title =
		ResourceBundleFactory.getResourceBundle("velsato.editors.webbrowser").getString("webbrowser");

	private WebBrowserView browserPanel;

	public String getName() {
		return title;
	}

	public String getIconName() {
		return "browser.gif";
	}

	public String getResourcePath() {
		return "velsato.editors.webbrowser";
	}

	/**
	 * Unlike getName's static title, this reads the inherited m_resourceBundle.
	 */
	public String getDisplayName() {
		return m_resourceBundle.getString("webbrowser");
	}

	public AbstractView openInternal(IViewFrame frame) throws ViewException {
		return browserPanel = new WebBrowserView(frame, preferences);
	}

	/**
	 * URLs are ignored until openInternal has created a view.
	 */
	public void openURL(URL url) {
		if (browserPanel != null) {
			browserPanel.openUrl(url);
		}
	}
}
