/*
 * Menu action labelled from the action bundle. Its run opens the file types dialog over the IDE
 * shell with the IDE settings and startup manager, then refreshes the navigators once open
 * returns.
 */
package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action that opens the file types dialog.
 */
public final class FileTypesAction extends Action {

    private IDE ide;
    
    private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");

    public FileTypesAction(IDE ide) {
        this.ide = ide;
        setText(bundle.getString("menu.filetypes"));
    }
    
    public final void run() {
        FileTypeDialog dialog = new FileTypeDialog(ide.getShell(), IdeSettings.getProperties(), ide.startupManager); 
        dialog.open();

        ide.startupManager.refreshNavigators();
    }
}
