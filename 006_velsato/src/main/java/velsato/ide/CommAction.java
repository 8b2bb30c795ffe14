/*
 * Menu action that opens a port selection dialog over the IDE's shell, seeded with the IDE
 * settings' properties. Its 16x16 icon and its label are loaded from the action resource bundle
 * and image loader when the action is built.
 */
package velsato.ide;

import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class CommAction extends Action {

	private IDE ide;

	private static final ResourceBundle actionBundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

	private static final ImageLoader imageLoader = ImageLoaderFactory
			.getImageLoader("velsato.ide.action");

	public CommAction(IDE ide) {
		this.ide = ide;
		this.setImageDescriptor(imageLoader.getImageDescriptor("comm.gif",
				16, 16));
		this.setText(actionBundle.getString("menu.comm"));
	}

	public final void run() {
		// A new dialog is built on every run, so it always reads the current settings properties.
		PortSelectionDialog psd = new PortSelectionDialog(ide.getShell(),
				IdeSettings.getProperties());
		psd.open();
	}
}
