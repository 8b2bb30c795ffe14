package velsato.ide;

import velsato.framework.widgets.dialogs.MessageDialog;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks what to do when the connected device does not match the project's profile: take the
 * device's profile for the project (SWT.OK), upload anyway (SWT.IGNORE) or stop (SWT.CANCEL).
 */
public final class DeviceMismatchDialog extends MessageDialog {

	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.devicebrowser");

	public DeviceMismatchDialog(Shell shell) {
		super(shell, SWT.OK | SWT.IGNORE | SWT.CANCEL | SWT.ICON_WARNING);
		setButtonText(SWT.OK, bundle.getString("dialog.use.device.profile"));
		setButtonText(SWT.IGNORE, bundle.getString("dialog.upload.anyway"));
	}
}
