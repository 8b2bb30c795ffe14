package velsato.ide;

import java.util.Iterator;
import java.util.List;

import velsato.framework.frame.INavigatorManager;
import velsato.util.project.Project;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Shell;

/**
 * This class implements the preferences dialog, where global preferences can
 * be set up
 */
public final class GlobalPreferencesDialog extends PreferenceDialog {

    /** The resource bundle containing all message and label strings */
	private final static ResourceBundle resources = 
			ResourceBundleFactory.getResourceBundle("velsato.ide.dialogs");

	/** The preference page for setting the tool paths */
	public PathPreferencePage pathsPage;
	
	/** The preference node for the path preference page */
    public PreferenceNode pathsNode;	

	/** The preference page for setting the exclusion filters for ignoring 
	 * files and folders
	 */
	public GlobalExclusionFiltersPage filtersPage;
	
	/** The preference node for the exclusion filters preference page */
    public PreferenceNode filtersNode;

	/** The preference page for setting the simulator ports */
	public PreferencePage simulatorPage;
	
	/** The preference node for the simulator ports preference page */
    public PreferenceNode simulatorNode;
    
    /** The manager for the project navigator */
    public INavigatorManager navigatorManager;
    
    
    /**
     * Creates a new GlobalPreferencesDialog
     * 
     * @param parentShell The parent shell of this dialog
     * 
     * @param navigatorManager The control manager of the navigator
     */
    public GlobalPreferencesDialog(Shell parentShell, INavigatorManager navigatorManager) {
        // Starts with an empty manager; the pages are added in create.
        super(parentShell, new PreferenceManager());

        this.navigatorManager = navigatorManager;
        
        // set a minimum size for the window
        setMinimumPageSize(400, 300);        
    }
    
    
	/**
     * Extends the method from the superclass
     * 
	 * @see org.eclipse.jface.preference.PreferenceDialog#create()
	 */
	public final void create() {
        
	    // get the manager holding all preference pages of the dialog
	    PreferenceManager manager = getPreferenceManager();
	    
        // create the paths preferences page            
		pathsPage = new PathPreferencePage();
        // Nodes must be in the manager before super.create() builds the page tree; they appear in
        // the order added.
        pathsNode = new PreferenceNode("paths", pathsPage);
        manager.addToRoot(pathsNode);

        // create the exclusion filters preferences page
        filtersPage = new GlobalExclusionFiltersPage();
        filtersNode = new PreferenceNode("filters", filtersPage);
        manager.addToRoot(filtersNode);
        
        
        // the simulator page is only added for the "newise" simulator
        String simulator = new IdeProperties("simulator").get("default", null);
        // The simulator page exists only when the default simulator is "newise"; otherwise
        // simulatorPage and simulatorNode stay null.
        if("newise".equals(simulator)) {
	        // create the simulator ports preferences page
	        simulatorPage = new PortPreferencePage();
	        simulatorNode = new PreferenceNode("simulatorports", simulatorPage);
	        manager.addToRoot(simulatorNode);
        }
        
		super.create();

  		// The shell exists only after super.create(), so the title is set afterwards.
  		getShell().setText(resources.getString("menu.global.prefs"));
	}
	
	/**
	 * Extends the method from the superclass to add the handling off changes in
	 * this dialog.
	 * 
	 * @see org.eclipse.jface.preference.PreferenceDialog#open()
	 */
	public final int open() {
	    
	    int result = super.open();

	    // 0 is the OK return code; cancelling skips the follow-up below.
	    if(result == 0) {
	    	
	        // filtersPage and pathsPage are set, because create runs when the dialog opens.
	        if(filtersPage.modified) {
		        // update the project settings
		        for(final Iterator iter = navigatorManager.getOpenProjects().iterator(); 
		        		iter.hasNext();) {
	
		            final Project project = (Project)iter.next(); 
	            	// Every open project is updated so the new exclusion filters take effect.
	            	project.update(true);
		        }
	        }
	        if(pathsPage.isChanged()) {
	        	
	        	// Changed paths need a restart; the user is told before the navigator is notified.
	        	MessageDialog.openInformation(getShell(), 
	        			resources.getString("headline.hint"), 
	        			resources.getString("message.restart"));
	        	
	        	navigatorManager.pathsChanged();
	        }
	    }
	    return result;
	}
	
	/**
	 * Extends the method from the superclass
	 * 
	 * @see org.eclipse.jface.preference.PreferenceDialog#close()
	 */
	public final boolean close() {
		// Clears the remembered page so the next dialog does not start on the last selected page.
		setSelectedNodePreference(null);
		return super.close();
	}    
    
}
