package velsato.tools.MelodyEdit;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import velsato.util.properties.IProperties;

/**
 * This class makes the configured directories available. All these directories are stored in a Hashtable.
 * Directories can be accessed via the getDirectory(String filetype)-method.
 */
final public class DirectoryConfig {

    // Directory specifications
    private static String directoriesKey = "velsato.directories";
    /**
     * Filled once by the static initializer during class loading.
     */
    private static Hashtable values = null;

    // incoming properties
    private static IProperties systemProperties;
    private static IProperties fileProperties;

    static {
        // Initialize all directories during class-loading.
        initialize();
    }


    /**
     * Called during static block. Initializes the Hashtable with all
     * important directories for this MelodyEdit-session.
     */
    private static void initialize() {

        // loading all properties for use with MelodyEdit
        systemProperties = new AppHome(directoriesKey);
        fileProperties = new LinkerSettings("directories");

        // Initialize HashTable
        values = new Hashtable();

        // transfer old system-key to devicelib
        migrateSystemKey();
        
        // load important vital directories
        loadDefaults();
    }


    /** Look and initialize the defaults. */
    private static void loadDefaults() {

        String jHome = AppHome.getHomeDirectory();
        // With no known home, "." becomes the base and the flag is false, so entries go only into
        // the table, not into the system properties.
        boolean isVelsatoHome = (jHome != "unknown") && (jHome != null);
        if (!isVelsatoHome) jHome = ".";
        String sep = File.separator;

        // the velsato home dir is the base of the default directories
        registerDirectory("velsato.home", jHome, isVelsatoHome);

        // Important directories
        registerDirectory("devicelib", systemProperties.get("devicelib", jHome + sep + "profiles" + sep + "jar"), isVelsatoHome);
        // A stored system property wins; otherwise the default is built under the home directory,
        // e.g. home H gives H/profiles/icons.
        registerDirectory("icon", systemProperties.get("icon", jHome + sep + "profiles" + sep + "icons"), isVelsatoHome);
        registerDirectory("plugin", systemProperties.get("plugin", jHome + sep + "plugins"), isVelsatoHome);
        registerDirectory("ide", systemProperties.get("ide", jHome + sep + "plugins" + sep + "IDE"), isVelsatoHome);
        // The user and workspace defaults come from user.home, not from the home directory.
        registerDirectory("user", systemProperties.get("user", System.getProperty("user.home")), isVelsatoHome);
        registerDirectory("velsato/workspace", systemProperties.get("velsato/workspace", new File(System.getProperty("user.home"), "velsato/workspace").getAbsolutePath()), isVelsatoHome);
        registerDirectory("template", systemProperties.get("template", jHome + sep + "templates"), isVelsatoHome);
        registerDirectory("profiles", systemProperties.get("profiles", jHome + sep + "profiles" + sep + "xml"), isVelsatoHome);
        registerDirectory("keys", systemProperties.get("keys", jHome + sep + "keys"), isVelsatoHome);

        // Special treatment for lib key
        // 1. check new local configuration
        String libDir = fileProperties.get("lib", null);
        // 2. check system-wide configuration
        if (libDir == null) libDir = systemProperties.get("lib", null);
        // lib has no default. The local setting wins over the system one, and with neither,
        // getDirectory("lib") returns null.
        if (libDir != null)
            registerDirectory("lib", libDir, isVelsatoHome);
    }


    /** Look for the obsolete key "system" and transform it to
     * "devicelib" if found. */
    private static void migrateSystemKey() {
        // Runs before loadDefaults, so a value stored under the old key is read there as
        // devicelib.
        String devicelibDir = systemProperties.get("system", null);
        if (devicelibDir != null) {
            // replace the "system" key by "devicelib"
            systemProperties.remove("system");
            systemProperties.put("devicelib", devicelibDir);
        }
    }


    /**
     * Stores the directory and puts its canonical path into the system properties.
     * @param filetype
     * @param directory
     */
    private static void register(String filetype, String directory) {
        // The table keeps the path as given; only the system property gets the canonical form. If
        // that fails, the property is skipped but the table entry stays.
        values.put(filetype, directory);
        
        try{
            systemProperties.put(filetype, new File(directory).getCanonicalPath());
        } catch (IOException e) {e.printStackTrace(); return;}
    }


    /**
     * Stores filetype-and-directory-values on the incoming directory.
     * If isMelodyEdit=false then this entry is not put into the system properties.
     * @param filetype
     * @param directory
     * @param isMelodyEdit
     */
    private static void registerDirectory(String filetype, String directory, boolean isMelodyEdit) {
        if (isMelodyEdit)
            register(filetype, directory);
        else
            // Does not set key in the system properties
            values.put(filetype, directory);
    }


    /**
     * Returns the important directory for the specific filetype.
     * @param filetype
     * @return directory to the filetype as string
     */
    public static String getDirectory(String filetype) {
        // Null for a filetype that was never registered.
        return (String) values.get(filetype);
    }

}
