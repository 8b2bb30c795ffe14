package velsato.ise.core.startup;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import velsato.framework.view.editors.AbstractViewWindow;
import velsato.editor.DirectoryConfig;
import velsato.editor.KeyFileRegistry;
import velsato.editor.PreferencesProperties;
import velsato.ise.framework.resource.ImageLoaderFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.util.display.ImageStream;
import velsato.util.project.Workspace;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Provides the main window of the simulator.
 * <p>
 * This class hosts the view of a simulator adapter that has been initialized
 * with the project given on the command line.
 */
public class SimulatorWindow extends AbstractViewWindow {

    /**
     * Resource bundle for this package.
     */
    private static ResourceBundle resBundle = ResourceBundleFactory
            .getResourceBundle("velsato.ise.core.startup");

    /**
     * Message displayed on program start if launched without any arguments, or with
     * the -? switch.
     */
    private static final String MSG_COMMAND_LINE_ARGS = resBundle.getString("message.command.line");

    /**
     * This message is displayed on program start if the specified command line
     * argument syntax is wrong.
     */                                             
    private static final String MSG_SYNTAX_ERROR = resBundle.getString("syntax.error");

    /**
     * This message is displayed if the specified project is being loaded,
     * followed by the project file name.
     */
    private static final String MSG_PROJECT_LOAD = resBundle.getString("project.load");

    /**
     * File extension of project files.
     */
    private static final String PROJECT_FILE_EXT = ".jcp";

    /**
     * This message is displayed if the specified project path doesn't reference a
     * project file.
     */
    private static final String MSG_NO_PRJ_ERROR = resBundle.getString("project.error");


    /**
     * Displayed on program start if the specified root path is wrong. This is done by
     * checking if the devicelib directory exists. 
     */
    private static final String MSG_WRONG_ROOT_PATH = resBundle.getString("wrong.root.path");

    /**
     * Message displayed on start up if the specified project file doesn't exist.
     */
    private static final String MSG_PRJ_FILE_NOT_FOUND = resBundle.getString("project.file.not.found");

    /**
     * Name of the bin folder expected next to the project file.
     */
    private static final String STR_BIN_DIR = "bin";

    /**
     * Home directories ("velsato.homes") matching this pattern will be chosen as active home directory.
     */
    private static final String STR_IDE_DIR_PART = File.separator + "IDE";

    /**
     * Registers the public key files (*.key, not containing "private" in their name)
     * found in the given directory, unless key files have already been registered.
     * @param dir directory containing the key files
     */
    private static void initRegistrationKeys(String dir) {
        // Registration is skipped once any key file is registered, so repeated calls add no
        // duplicates and never pick up files from a second directory.
        List keyFiles = KeyFileRegistry.getKeyFiles();

        if (!keyFiles.isEmpty())
            return; 

        File base = new File(dir);

        if (base.exists()) {
            // The name must end with ".key" and must not contain "private" anywhere,
            // case-sensitive: "user.key" is accepted, "user_private.key" and "user.KEY" are not.
            File[] keys = base.listFiles(new FileFilter(){
                public boolean accept(File pathname) {
                    String name = pathname.getName();
                    if (name.endsWith(".key")) {
                        if (name.indexOf("private") == -1) {
                            return true;
                        }
                    }
                    return false;
                }
            });

            // listFiles returns null when the path is not a directory or cannot be read, so
            // nothing is registered.
            if (keys == null)
                return;

            for (int i = 0; i < keys.length; i++) {
                KeyFileRegistry.addKeyFile(keys[i]);
            } 
        }
    }

    /**
     * These fields are filled by parseCommandLineArgs and read by main and setupDirectories, so
     * parsing must run before either uses them.
     */
    private static String projFilePath = null;
    private static boolean autostartSimulation = false;
    private static String simConfigId = null;

    /**
     * Root directory specified using the -dir command line argument.
     */
    private static String cmdRootDir = null;

    /**
     * Returns the index of the first exact, case-sensitive match, or -1. For {"-project", "a.jcp",
     * "-start"} and "-start" the result is 2.
     */
    private static int getFirstIndex(String[] args, String key) {
        int result = -1;

        for (int i = 0; i < args.length; i++) {
            String arg = args[i];

            if (arg.equals(key)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * "-?" is checked first and ends the process even if other options are given. -project is
     * mandatory, and without it the process exits. -project, -configuration and -dir take their
     * value from the next argument. Every exit here uses status 0.
     */
    private static void parseCommandLineArgs(String[] args) {        
        // -?
        int idx = getFirstIndex(args, "-?");
        if (idx >= 0) {
            System.out.println(MSG_COMMAND_LINE_ARGS);
            System.exit(0);
        }

        // --- -project
        idx = getFirstIndex(args, "-project");

        if (idx >= 0 && idx + 1 < args.length) {
            projFilePath = args[idx + 1];

            // The extension may appear anywhere in the path, not only at the end, so "dir.jcp/x"
            // also passes this check.
            if (projFilePath.contains(PROJECT_FILE_EXT)) {
                File file = new File(projFilePath);
                if (!file.exists()) {
                    System.out.println(MSG_PRJ_FILE_NOT_FOUND);
                    System.exit(0);
                }
                else {
                    // The bin folder must sit beside the project file: "/p/demo.jcp" requires
                    // "/p/bin". For a bare "demo.jcp" the parent is null and "bin" is looked up
                    // relative to the working directory.
                    File binDir = new File(file.getParent(), STR_BIN_DIR);

                    if (!binDir.exists()) {
                        String msg = MessageFormat.format(resBundle.getString("project.dir.bin.not.found"), new Object[] { file.getParent() + File.separator + STR_BIN_DIR });
                        System.out.println(msg);
                        System.exit(0);
                    }
                }
            }
            else {
                System.out.println(MSG_NO_PRJ_ERROR);
                System.exit(0);
            }
        }
        else {
            System.out.println(MSG_SYNTAX_ERROR);
            System.out.println();
            System.out.println(MSG_COMMAND_LINE_ARGS);
            System.exit(0);
        }

        // --- -configuration
        idx = getFirstIndex(args, "-configuration");
        if (idx >= 0 && idx + 1 < args.length) {
            simConfigId = args[idx + 1];
        }
        else if (idx >= 0) {
            System.out.println(MSG_SYNTAX_ERROR);
            System.out.println();
            System.out.println(MSG_COMMAND_LINE_ARGS);
            System.exit(0);
        }

        // --- -dir
        idx = getFirstIndex(args, "-dir");

        if (idx >= 0 && idx + 1 < args.length) {
            cmdRootDir = args[idx + 1];
        }
        else if (idx >= 0) {
            System.out.println(MSG_SYNTAX_ERROR);
            System.out.println();
            System.out.println(MSG_COMMAND_LINE_ARGS);
            System.exit(0);
        }

        // --- -start
        idx = getFirstIndex(args, "-start");

        // -start is a flag with no value.
        if (idx >= 0) {
            autostartSimulation = true;
        }
        else {
            autostartSimulation = false;
        }
    }



    /**
     * Chooses the root path, either from the -dir command line argument or
     * from the registered home directories.
     */
    private static void setupDirectories() {
        // A -dir argument takes precedence over the registered homes.
        if (cmdRootDir == null) {
            PreferencesProperties.removeStaleHomes();
            String[] homes = PreferencesProperties.listHomes();

            if (homes != null) {
                // The first home whose path contains the separator followed by "IDE" wins, for
                // example "/opt/jc/IDE" on Unix. If none matches, no home is set here.
                for (String currentDir : homes) {
                    if (currentDir.contains(STR_IDE_DIR_PART)) {
                        PreferencesProperties.setHome(currentDir);
                        break;
                    }
                }
            }
            else {
                // no registered homes: use the working directory
                PreferencesProperties.setHome(System.getProperty("user.dir"));
                DirectoryConfig.setDirectory("velsato.home",
                        System.getProperty("user.dir"));
            }
        }
        else {
            PreferencesProperties.setHome(cmdRootDir);
            DirectoryConfig.setDirectory("velsato.home", cmdRootDir);
        }
    }

    /**
     * Main application entry point.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // At least two arguments are needed, so a lone "-?" gets the syntax error plus help here
        // rather than the help-only exit in parseCommandLineArgs.
        if (args.length > 1) { 

            parseCommandLineArgs(args);
            setupDirectories();

            // check if the devicelib directory exists
            try {
                // A missing devicelib directory only prints a warning, and startup continues.
                String devPath = DirectoryConfig.getDirectory("devicelib");
                File devFile = new File(devPath).getCanonicalFile();

                if (!devFile.exists()) {
                    System.out.println(DirectoryConfig
                            .getDirectory("velsato.home")
                            + " " + MSG_WRONG_ROOT_PATH);
                }
            }
            catch (IOException e) {
                System.out.println(DirectoryConfig
                        .getDirectory("velsato.home")
                        + " " + MSG_WRONG_ROOT_PATH);
                e.printStackTrace();
            }

            // parseCommandLineArgs exits when -project is absent, so this is set whenever the code
            // gets here from the command line.
            if (projFilePath != null) {
                // initialize registration keys for the simulator
                String keysPath = DirectoryConfig.getDirectory("keys");
                // Keys are registered before initSimulation runs.
                initRegistrationKeys(keysPath);

                System.out.println(MSG_PROJECT_LOAD + " " + projFilePath);
                SimulatorAdapter adapter = new SimulatorAdapter();
                adapter.setStartSelectedSimConfig(true);
                String model = adapter.initSimulation(projFilePath, simConfigId, true);

                // A null model means the simulation could not be initialized. No window is opened
                // and main returns.
                if (model != null) {
                    Workspace workspace = adapter.getProject().getWorkspace();
                    new SimulatorWindow(adapter, workspace, autostartSimulation);
                }
            }
        }
        else {
            System.out.println(MSG_SYNTAX_ERROR);
            System.out.println();
            System.out.println(MSG_COMMAND_LINE_ARGS);
        }
    }

    /**
     * Creates a new simulator window showing the view of the given adapter
     * and opens it.
     * @param adapter the simulator adapter providing the view.
     * @param workspace the workspace providing the window properties.
     * @param autostart whether the simulation is started before opening.
     */
    public SimulatorWindow(SimulatorAdapter adapter, Workspace workspace, boolean autostart) {
        // The window properties come from the workspace's "simulator" section. They are passed to the
        // adapter before setView.
        super(null, workspace.getProperties("simulator"));
        adapter.setProperties(m_properties);      
        
        // init the simulator's view, based on the simulator adapter
        try {
            // If the view cannot be built, the process ends with status -1.
            setView(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
        
        // add a dispose listener, responsible for disposing all resources
        getShell().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent evt) {
                adapter.dispose();
            }
        });

        // With blocking, open() returns only after the window closes. Autostart therefore has to
        // happen before open().
        setBlockOnOpen(true);    
        
        if (autostart) {
            adapter.startSimulation();
        }
        
        open();
    }

    /**
     * Returns an icon for the title bar of the program.
     * @return the application's icon
     */
    public ImageStream getIcon() {
        return ImageLoaderFactory.getImageLoader("velsato.ise").getImageStream("ISE_icon.gif");
    }

}
