/*
 * A menu action, labelled from the velsato.ide.action bundle, that opens an UpdateDialog over the
 * IDE's shell when run. It starts disabled, so it can run only after other code enables it.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class UpdateAction extends Action {
    private IDE ide;
    private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

    public UpdateAction(IDE ide) {
        this.ide = ide;

        setText(bundle.getString("menu.internet.update"));

        setEnabled(false);
    }

    @Override
    public final void run() {
        UpdateDialog dialog = new UpdateDialog(ide.getShell());
        dialog.open();
    }
}
