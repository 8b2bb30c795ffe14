package velsato.editor;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import velsato.util.properties.IProperties;

/** 
 * DirectoryConfig provides the capability to save the current
 * directory configuration across restarts. DirectoryConfig has no instances,
 * but only static methods.
 * 
 * Example:
 * // Process a directory provided by the user
 * File selectedDir = new File (dirName);
 * String dir = selectedDir.getCanonicalPath ();
 * DirectoryConfig.setDirectory ("lib", dir);
 * 
 */
public final class DirectoryConfig
{
    private static String propertiesName = "velsato.directories";
    /**
     * Maps keys to directory names.
     */
    private static Hashtable <String,String>overrides = null;
    private static IProperties settings;
    private static IProperties defaults;

    static{
    	// Runs once, on first use of the class, and reads the preferences at that time.
    	initialize();
    }

    private static void initialize(){
	    settings = new PreferencesProperties(propertiesName);
        defaults = new RegistryProperties("directories");
        // overrides must exist before the two calls below, because putDirectory writes to it.
        overrides = new Hashtable <String,String>();
	    // Migrate old keys
	    migrateSystemKey();
	    // Fill in the default directories
	    defineDefaults();    	
    }
    
    
    private static void defineDefaults(){
    	String home = PreferencesProperties.getHome();  
    	boolean persistent = true;
    	// Without a usable home, paths resolve against the working directory "." and are not saved
    	// to settings.
    	if ( home == "unknown" || home == null ) {
    		persistent = false;
    		home = ".";
    	}
    	putDirectory("velsato.home", home, persistent);
        // A stored setting wins over the computed default. In persistent mode it is written back
        // in canonical form.
        putDirectory ("devicelib", settings.get("devicelib", home+File.separator+"profiles"+File.separator+"jar"), persistent);
        putDirectory ("icon", settings.get("icon", home+File.separator+"profiles"+File.separator+"icons"), persistent);
        putDirectory ("plugin", settings.get("plugin", home+File.separator+"plugins"), persistent);
        putDirectory ("ide", settings.get("ide", home+File.separator+"plugins"+File.separator+"IDE"), persistent);
    	putDirectory("user", settings.get("user", System.getProperty("user.home")), persistent);
		// This default is built from user.home, not from the home directory above.
		putDirectory("velsato/workspace", settings.get("velsato/workspace", new File( System.getProperty( "user.home" ), "velsato/workspace" ).getAbsolutePath() ), persistent);
        putDirectory("template", settings.get("template", home + File.separator + "templates"), persistent);
        putDirectory("profiles", settings.get("profiles", home+File.separator+"profiles"+File.separator+"xml"), persistent);
        putDirectory("keys", settings.get("keys", home+File.separator+"keys"), persistent);
    	
    	// Optional locations    	
        //---------------------
    	String lib = defaults.get("lib", null);
    	if(lib == null)
    		lib = settings.get("lib", null);
    	if(lib != null)
    		putDirectory("lib", lib, persistent);

    }
    
    
	/**
	 * Rename the old key "system" to "devicelib".
	 */
	private static void migrateSystemKey() {
		String system;
		// Runs before defineDefaults, so the "devicelib" lookup sees the migrated value. The old
		// value overwrites any existing "devicelib".
		if((system = settings.get("system", null)) != null){
			settings.remove("system");
			settings.put("devicelib", system);
		}
	}
	
	public static void setDirectory( String key, String value )
    {
        // overrides keeps the value exactly as given, while settings gets the canonical path.
        // getDirectory therefore returns the uncanonicalized form until the next start.
        overrides.put( key, value );
        try {
            // store the canonical path
            settings.put(key, new File( value ).getCanonicalPath());
        } catch (IOException e) {
            // On failure the override is kept but nothing is saved.
            e.printStackTrace();
        }
    }

	/**
	 * Register a directory. Persistent directories are also stored in the settings.
	 * @param key
	 * @param value
	 * @param persistent
	 */
	private static void putDirectory(String key, String value, boolean persistent){
		if(persistent)
			setDirectory(key, value);
		else
	        overrides.put( key, value );
	}

	/** 
	 * Return the directory name associated with a given key.
	 * @param key Key of the directory
	 * @return directory name for the given key, null if unknown
	 */
	public static String getDirectory( String key)
    {
    	// Only overrides is consulted. A key written elsewhere to settings is not visible until
    	// the next start.
    	return (String) overrides.get(key);
    }

}
