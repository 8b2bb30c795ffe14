package velsato.ide;

import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.action.Action;

/**
 * Action rises the properties shell 
 */
public final class PropertiesAction extends Action {

    /*===========================================================================================*
	 * Attribute Section                                                                         *
     *===========================================================================================*/

	/**
	 * The owner of this action.
	 */
    private ProjectNavigator3 owner;

	/**
	 * The resource bundle of corresponding resources.
	 */
    private static final ResourceBundle resources = 
    	ResourceBundleFactory.getResourceBundle("velsato.ide.action");
	
    /*===========================================================================================*
     * Constructor Section                                                                       *
     *===========================================================================================*/

	/**
	 * Creates a new, initially disabled action for the given owner.
	 * @param owner
	 */
	public PropertiesAction(ProjectNavigator3 owner) {
		
		super();
		
		// Save inputs at global attributes
		this.owner = owner;
		
		// The action starts disabled and stays that way until the owner enables it.
		this.setEnabled(false);
		// The label comes from the "menu.properties" key in the "velsato.ide.action" bundle.
		this.setText(resources.getString("menu.properties"));
	}

    /*===========================================================================================*
     * Method Section                                                                            *
     *===========================================================================================*/
	
	/**
	 * Execute: open up a Properties-shell
	 */
	@Override
	public final void run() {
        // owner must not be null when the action runs. Both arguments are passed as null.
        this.owner.showProperties(null, null);
    }
}
