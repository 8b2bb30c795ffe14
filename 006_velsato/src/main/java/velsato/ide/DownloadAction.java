package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class DownloadAction extends Action {

	private ProjectTableNavigator owner;

	private static final ResourceBundle messages = ResourceBundleFactory
			.getResourceBundle("velsato.ide.action");

	private static final ImageLoader images = ImageLoaderFactory
			.getImageLoader("velsato.ide.action");

	/**
	 * The tab-separated Ctrl+F12 is only accelerator text in the menu label. No key binding is
	 * made here.
	 */
	public DownloadAction(ProjectTableNavigator explorer) {
		owner = explorer;
		setImageDescriptor(images.getImageDescriptor("download.gif"));

		setText(messages.getString("menu.download") + " \tCtrl+F12");

		setToolTipText(messages.getString("menu.download.tooltip"));

		// Contribution managers and lookups find this action by the id "download".
		setId("download");
	}

	@Override
	public final void run() {
		// Delegates to the owning navigator with a null argument.
		owner.download(null);
	}
}
