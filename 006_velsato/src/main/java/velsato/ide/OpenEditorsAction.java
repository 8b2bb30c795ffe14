/*
 * Menu action, labelled from the action resource bundle, that opens the editor association dialog
 * on the IDE shell with the global IDE settings. Once the dialog's open call returns, the startup
 * manager refreshes the navigators.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

public final class OpenEditorsAction extends Action {
  private IDE ide;
  private static final ResourceBundle actionBundle
    = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

  public OpenEditorsAction(final IDE ide) {
    this.ide = ide;
    setText(actionBundle.getString("menu.editors"));
  }

  public final void run() {
    final EditorAssociationDialog d = new EditorAssociationDialog(
      ide.getShell(), IdeSettings.getProperties()
    );
    d.open();
    ide.startupManager.refreshNavigators();
  }
}
