package velsato.ise.core.startup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import velsato.framework.view.AbstractView;
import velsato.framework.view.AbstractViewAdapter;
import velsato.editor.SimulationConfigDialog;
import velsato.editor.SimulationBuilder;
import velsato.editor.DirectoryConfig;
import velsato.editor.ComponentException;
import velsato.editor.SimulationDesktop;
import velsato.editor.OsNameResolver;
import velsato.editor.SimConfigSelectionDialog;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.properties.Properties;
import velsato.ise.framework.session.Session;
import velsato.util.plugin.simulator.ISimulatorAdapter;
import velsato.util.plugin.simulator.ISimulatorListener;
import velsato.util.plugin.simulator.SimulatorEvent;
import velsato.util.plugin.view.IViewFrame;
import velsato.util.plugin.view.ViewEvent;
import velsato.util.plugin.view.ViewException;
import velsato.util.project.Project;
import velsato.util.project.ProjectEvent;
import velsato.util.project.ProjectException;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;
import velsato.util.simulation.SimulationPlatformManager;
import velsato.util.simulation.configuration.SimulationConfiguration;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Simulator plugin entry: owns one session, the loaded project, the chosen simulation
 * configuration and the simulation desktop once it is opened.
 */
public class SimulatorAdapter extends AbstractViewAdapter 
    implements ISimulatorAdapter {

    private static final String ISE_RES_PATH = "velsato.ise";

    private static final String ICON_ISE = "ISE_icon.gif";

    private static final String DISPLAY_NAME = "VelsaTo/ISE";

    private static Logger logger = LoggerFactory.createLogger("Desktop");

    private static ResourceBundle resBundle = ResourceBundleFactory
            .getResourceBundle("velsato.ise.core.startup");

    /**
     * Shared by all adapters. The shown code only adds to it, so its size also numbers the next
     * session.
     */
    private static Map sessions = new Hashtable();

    private Session session;

    private SimulationConfiguration simConfig;

    private SimulationDesktop simDesktop;

    private Project project;

    /**
     * Notified through fireSimulatorEvent; cleared in dispose.
     */
    public List simListeners = new ArrayList();

    private boolean isEclipse;
    
    /**
     * Flag for starting selected simulation configuration directly.
     */
    private boolean startSelectedSimConfig = true;

    /**
     * Constructor.
     */
    public SimulatorAdapter() {

        // class loaders
        initFactoryClassLoaders();

        // image loader
        m_imageLoader = ImageLoaderFactory.getImageLoader(ISE_RES_PATH);
        
        // resource bundle
        m_resourceBundle = ResourceBundleFactory.getResourceBundle(ISE_RES_PATH);

        // icon
        icon = m_imageLoader.getImageStream(ICON_ISE);

        // directories
        if (DirectoryConfig.getDirectory("ise.root") == null) {

            // Skipped entirely when "ise.root" is already set, so every directory registered
            // earlier is kept as it is.
            initDirectories();
        }

        // session
        session = createSession();

        // eclipse
        isEclipse = false;
    }

    /**
     * Constructor.
     * @param isEclipse flag for eclipse simulation.
     */
    public SimulatorAdapter(boolean isEclipse) {

        // this() has already created the session with isEclipse false; only the flag is replaced
        // here.
        this();
        this.isEclipse = isEclipse;
    }

    private void initFactoryClassLoaders() {

        // Must run before the image loader and resource bundle lookups in the constructor, which
        // resolve through these class loaders.
        ImageLoaderFactory.setClassLoader(ISE_RES_PATH, this.getClass()
                .getClassLoader());
        ResourceBundleFactory.setClassLoader(ISE_RES_PATH, this.getClass()
                .getClassLoader());
    }

    /**
     * Registers the default ISE and library directories.
     */
    public static void initDirectories() {

        String plugin = DirectoryConfig.getDirectory("plugin");
        // With plugin "/opt/p" and "/" as separator, the root is "/opt/p/ISE". If "plugin" is
        // unset, string concatenation yields "null/ISE".
        String rootDir = plugin + File.separator + "ISE";

        DirectoryConfig.setDirectory("ise.root", rootDir);

        // Only "ise" keeps a preset value; the directories below are always overwritten.
        if (DirectoryConfig.getDirectory("ise") == null) {

            DirectoryConfig.setDirectory("ise", rootDir + File.separator
                    + "ISE.jar");
        }

        DirectoryConfig.setDirectory("ise.platforms", rootDir + File.separator
                + "platforms");
        DirectoryConfig.setDirectory("ise.components", rootDir + File.separator
                + "components");

        DirectoryConfig.setDirectory("ise.architecture", rootDir + File.separator
                + "arch");

        String libDir = DirectoryConfig.getDirectory("lib");
        // With lib "/opt/lib", the OS directory is "/opt/lib/<resolved os name>", and "native"
        // sits below it.
        String libDirOs = libDir + File.separator + OsNameResolver.resolve();      

        DirectoryConfig.setDirectory("java.lib.os", libDirOs);
        DirectoryConfig.setDirectory("java.lib.os.native", 
                libDirOs + File.separator + "native");     
        DirectoryConfig.setDirectory("java.lib.shared", 
                libDir + File.separator + "shared");
    }

    /**
     * Creates a new session and registers it under a numbered id.
     * @return the new session
     */
    private static Session createSession() {

        // Ids count up from zero: the third session created gets "Session2".
        String sessionId = "Session" + sessions.size();
        Session session = new Session(sessionId);
        sessions.put(sessionId, session);
        return session;
    }

    /**
     * Adds a simulator listener.
     * @param listener the listener
     */
    public void addSimulatorListener(ISimulatorListener listener) {

        simListeners.add(listener);
    }

    /**
     * Removes a simulator listener.
     * @param listener the listener
     */
    public void removeSimulatorListener(ISimulatorListener listener) {

        simListeners.remove(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.framework.view.AbstractViewAdapter#openInternal(velsato.util.plugin.view.IViewFrame)
     */
    @Override
    public AbstractView openInternal(final IViewFrame viewFrame) throws ViewException {

        /*
         * first find the next free port and set the internal session variables
         */
        session.setServerPort(session.getNextFreePort(6666));
        session.setProperties(new Properties(preferences));
        // Marked open before the desktop is built; both catch blocks reset it to false on failure.
        preferences.putBoolean("open", true);

        try {
            
            SimulationDesktop window = new SimulationDesktop(viewFrame, preferences,
                    session, this, isEclipse);

            try {            
                SimulationBuilder builder = new SimulationBuilder(simConfig,
                        window.simulationControl, window.editorArea, session);
                
                // set components to simulation tracker
                window.simulationControl.setComponents(builder.components);
                
                // set items visualized by the canvas
                window.editorArea.items = builder.nets;
                window.editorArea.drawing = builder.additionalDrawing;
                window.editorArea.scrollOffset = builder.origin;
                // Called after items, drawing and scroll offset are set, since the minimum size
                // depends on them.
                window.editorArea.updateMinSize();  
            }
            catch (ComponentException e) {

                preferences.putBoolean("open", false);

                String msg = resBundle.getString("environment.error.loading");
                // The log starts with the wrapper message, then prints each cause on its own
                // tab-indented line.
                Throwable cause = new ComponentException(msg, e);
                logger.fatal(cause.getMessage());

                while (cause.getCause() != null) {

                    cause = cause.getCause();
                    String s = "\t" + resBundle.getString("caused.by") + ": ";
                    logger.fatal(s + cause.getMessage());
                }

                // Rethrown as a new wrapper and caught by the outer catch below, which turns it
                // into a ViewException.
                throw new ComponentException(msg, e);
            }

            // Set only on success, so hidden, shown, start and stop do nothing after a failed
            // open.
            simDesktop = window;
            
            return window;
        }
        catch (ComponentException e) {

            preferences.putBoolean("open", false);
            
            Throwable cause = e;
            String msg = e.getMessage();
            
            
            // Causes are appended to one message: "A" caused by "B" becomes "A", newline, tab, the
            // caused-by text, then "B".
            while (cause.getCause() != null) {

                cause = cause.getCause();
                String s = "\n\t" + m_resourceBundle.getString("caused.by") + ": ";
                msg += s + cause.getMessage();
            }

            throw new ViewException(msg, e);
        }
    }

    /**
     * Fires the given simulation event on all attached simulation listeners.
     * @param type the type of event
     */
    public SimulatorEvent fireSimulatorEvent(final SimulatorEvent.Type type) {

        SimulatorEvent event = new SimulatorEvent(this, type);

        // Iterates over a copy so listeners can add or remove themselves during notification
        // without a ConcurrentModificationException.
        ArrayList listeners = new ArrayList(simListeners);
        Iterator it = listeners.iterator();

        while (it.hasNext()) {

            ISimulatorListener listener = (ISimulatorListener) it.next();
            listener.onSimulatorEvent(event);
        }

        return event;
    }

    /**
     * Initializes the simulator for the given project and configuration.
     * @param project the project
     * @param simConfig the simulation configuration
     */
    public void initEclipse(Project project, SimulationConfiguration simConfig) {
        
        // Unlike initSimulation, the project is not loaded here; the caller must pass one that
        // already has a file and a workspace.
        this.project = project;
        this.simConfig = simConfig;
        
        // set the project directory
        DirectoryConfig.setDirectory("project", project
                .getFile().getParent());
        
        // set properties
        setProperties(project.getWorkspace().getProperties("simulator"));

        // get reference for project resources
        session.setDirectory("project", project.getDirectory());
    }
    
    /**
     * Loads the given project and determines the simulation configuration.
     * @param projectName the project file to load
     * @param simConfig the id of the simulation configuration, or null
     * @param selectConfiguration whether a dialog is shown to select a configuration
     * @return the id of the simulation configuration, or null
     */
    public String initSimulation(String projectName, String simConfig, boolean selectConfiguration) {

        // Without a project name nothing is loaded and the method returns null.
        if (projectName != null) {

            // create project
            this.project = new Project();

            // load project
            try {

                // The project field is already replaced before loading, so after any of the
                // failures below it holds the new, unloaded Project.
                this.project.loadFromXmlFile(projectName);
                
                // set the project directory
                DirectoryConfig.setDirectory("project", project
                        .getFile().getParent());
                
                // set properties
                setProperties(project.getWorkspace().getProperties("simulator"));

                // get reference for project resources
                session.setDirectory("project", project.getDirectory());

            }
            catch (FileNotFoundException e) {

                e.printStackTrace();
                return null;
            }
            catch (ProjectException e) {

                e.printStackTrace();
                return null;
            }
            catch (IOException e) {

                e.printStackTrace();
                return null;
            }
         
            // check for valid simulation configuration id
            if (simConfig != null) {

                // check for valid simulation id
                if (!project.getSimulationConfigurations()
                        .containsKey(simConfig)) {
                
                    // An unknown id is treated like no id and falls through to selection.
                    simConfig = null;
                }
            }
            
            // if valid simulation id exists then locate 
            // appropriate simulation configuration
            if (simConfig != null) {
                
                setSimulationConfiguration((SimulationConfiguration) project
                        .getSimulationConfigurations().get(simConfig));
                
                // return simulation id
                return simConfig;
            }
            
            // select simulation configuration
            if (selectConfiguration) {
            
                // load simulation environments
                SimulationPlatformManager mgr = SimulationPlatformManager.create();
                // Reads from "ise.platforms", which initDirectories sets.
                mgr.loadPlatfromLibraries(DirectoryConfig.getDirectory("ise.platforms"));
    
                // get filtered environments
                Hashtable envTable = mgr
                        .getCompatibleSimulationEnvironments(this.project
                                .getProfile());
    
                // get eclipse shell
                Shell shell = Display.getDefault().getActiveShell();
    
                // check if there are any simulation environments to start with
                if (!envTable.isEmpty()) {

                    // get all configurations
                    Hashtable configs = this.project
                            .getSimulationConfigurations();
    
                    // if there are no simulation configurations, check directly for
                    // compatible simulation environments
                    if (configs.isEmpty()) {
    
                        // instantiate simulation config dialog
                        SimulationConfigDialog dialog = new SimulationConfigDialog(
                                shell, resBundle.getString("SimConfigWiz.Titel"), "",
                                this.project.getFile().getName(), null);
    
                        // set all compatible simulation environments
                        dialog.environments = envTable;

                        // set the configurations of the project
                        dialog.configurations = configs;
    
                        // open dialog
                        int returnValue = dialog.open();
    
                        // on return value 11 save the project and take the
                        // configuration of the dialog
                        if (returnValue == 11) {
    
                            // Dialog code 11 is taken as confirmation; the project is saved first,
                            // and if saving fails the dialog's configuration is not taken.
                            try {
    
                                // save simulation config in project
                                this.project.saveToXmlFile();
                                
                                // set simulation configuration
                                this.simConfig = dialog.configuration;
                                
                                // return simulation id
                                if (this.simConfig != null) {
                                    return this.simConfig.getId();
                                } else {
                                    return null;
                                }
                            }
                            catch (IOException e) {
                                
                                e.printStackTrace();
                                return null;
                            }
                        }
                        else {
    
                            return null;
                        }
                    }
                    else {
    
                        // instantiate dialog
                        SimConfigSelectionDialog dialog = new SimConfigSelectionDialog(
                                shell, this.project.getFile().getName());
    
                        // set contents
                        dialog.configurations = this.project
                                .getSimulationConfigurations();
                        // The dialog reads both tables; the project is saved whatever the dialog
                        // returns.
                        dialog.environments = envTable;
    
                        // open selection dialog
                        int returnValue = dialog.open();
                        
                        // save project
                        try {
    
                            // A failed save is only printed; the selection below is still used.
                            this.project.saveToXmlFile();
                        }
                        catch (IOException e) {
    
                            e.printStackTrace();
                        }

                        // on return value 11 take the selected configuration
                        if (returnValue == 11 && startSelectedSimConfig) {
    
                            // get simulation configuration
                            this.simConfig = dialog.selectedConfiguration;
                            
                            // Code 11 with no selected configuration still returns null.
                            if (this.simConfig != null) {
                                return this.simConfig.getId();
                            } else {
                                return null;
                            }
                        }
                        else {
    
                            return null;
                        }
                    }
                }
                else {
    
                    // After the error the method falls through and returns null.
                    MessageDialog.openError(shell, null,
                            "No compatible simulation environments found.");
                }
            }
        }  
        
        // Also reached when no valid id was given and selectConfiguration is false.
        return null;
    }
    
    /**
     * Sets the simulation configuration that should be used for simulation.
     * @param simConfig the simulation configuration
     */
    public void setSimulationConfiguration(SimulationConfiguration simConfig) {
        
        this.simConfig = simConfig;
    }
    
    /**
     * Returns the simulation configuration that should be used for simulation.
     * @return the simulation configuration
     */
    public SimulationConfiguration getSimulationConfiguration() {
        
        return this.simConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.framework.view.AbstractViewAdapter#getDisplayName()
     */
    @Override
    public String getDisplayName() {

        return DISPLAY_NAME;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.framework.view.AbstractViewAdapter#getIconName()
     */
    @Override
    public String getIconName() {

        return ICON_ISE;
    }

    public String getName() {

        return DISPLAY_NAME;
    }

    /*
     * (non-Javadoc)
     * 
     * @see velsato.framework.view.AbstractViewAdapter#getResourcePath()
     */
    @Override
    public String getResourcePath() {

        return ISE_RES_PATH;
    }

    /**
     * @return the simulation desktop, or null if none has been opened
     */
    public SimulationDesktop getSimulationDesktop() {

        return simDesktop;
    }

    @Override
    public void hidden() {

        if (simDesktop != null) {

            simDesktop.switchToEditing();
        }
    }

    @Override
    public void shown() {

        if (simDesktop != null) {

            simDesktop.showSimulation();
        }
    }

    /**
     * Starts the simulation if the simulation desktop is open.
     */
    public void startSimulation() {

        if (simDesktop != null) {

            simDesktop.startSimulation();
        }
    }

    /**
     * Stops the simulation if the simulation desktop is open.
     */
    public void stopSimulation() {

        if (simDesktop != null) {

            simDesktop.stopSimulation();
        }
    }

    /* (non-Javadoc)
     * @see velsato.framework.view.AbstractViewAdapter#onViewEvent(velsato.util.plugin.view.ViewEvent)
     */
    @Override
    public void onViewEvent(ViewEvent params) {

        // set params
        this.params = params;

        // Stored even when there is no edit view; it is forwarded only when both are present.
        if (m_edit != null && params != null) {
            m_edit.onViewEvent(params);
        }
    }

    public void onProjectEvent(ProjectEvent event) {

    }

    /* (non-Javadoc)
     * @see velsato.framework.view.AbstractViewAdapter#dispose()
     */
    @Override
    public void dispose() {
        
        // Saves the workspace only when a project with a workspace was set; this happens before
        // listeners are dropped.
        if (project != null && project.getWorkspace() != null) {
            project.getWorkspace().saveToXmlFile();
        }
        
        // clear listener list
        simListeners.clear();
        
        super.dispose();
    }

    /**
     * Returns the project resources managed by this simulator.
     * @return the project resources
     */
    public Project getProject() {
    
        return this.project;
    }

	public void setStartSelectedSimConfig(boolean startSelectedSimConfig) {
		this.startSelectedSimConfig = startSelectedSimConfig;
	}
}
