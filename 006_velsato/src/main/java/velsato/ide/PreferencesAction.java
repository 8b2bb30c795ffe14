package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action for viewing global user preferences.
 */
public final class PreferencesAction extends Action{
	/** Localized action texts */
	private static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	/** The IDE whose shell hosts the dialog */
	private IDE ide;
	
	/**
	 * Creates the action.
	 * @param ide The {@link IDE} the preferences dialog is opened for.
	 */
    public PreferencesAction(IDE ide){
        // The label comes from the "menu.global.prefs" key of the action bundle.
        this.setText(bundle.getString("menu.global.prefs"));
        this.ide = ide;
    }
	
    /** Show the global preferences dialog */
    @Override
    public final void run(){
		// A new dialog is created on every run, parented to the IDE shell and given its startup
		// manager.
		GlobalPreferencesDialog dialog = new GlobalPreferencesDialog(ide.getShell(),ide.startupManager);
		dialog.open();
    }
}
