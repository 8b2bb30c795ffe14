package velsato.tools.FontEdit;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import velsato.util.properties.IProperties;

/**
 * Auxiliary class that defines the directories when it is loaded.
 * It provides easy access to these directories.
 */
public final class DirectoryConfig {
    private static String propertyKey = "velsato.directories";
    private static Hashtable directories = null;

    private static IProperties fileProps;
    private static IProperties userProps;

    static {
        // Runs once when the class loads, so directories are fixed from then on. An exception here
        // surfaces as an ExceptionInInitializerError.
        init();
    }

    private static void init() {
        fileProps = new PreferencesProperties(propertyKey);
        userProps = new EditionProperties("directories");
        directories = new Hashtable();

        // Must run before defineDirectories so that a legacy "system" value becomes the
        // "devicelib" value read there.
        migrateSystemKey();
        defineDirectories();

    }

    /** Define the directories.
     * They are also stored in the file properties when a home
     * directory is known.
     */
    private static void defineDirectories() {
        String home = PreferencesProperties.getHome();
        boolean storeProperties;

        // set by default to current directory "."
        if (home == "unknown" || home == null)  {
            home = ".";
            storeProperties = false;
        } else {
            storeProperties = true;
        }

        // put main directories in file properties
        storeDirectory("velsato.home",home, storeProperties);
        // Each entry uses the stored file property if present, otherwise a default under home. A
        // home of /opt/jc gives devicelib /opt/jc/profiles/jar.
        storeDirectory("devicelib", fileProps.get("devicelib", home + File.separator + "profiles" + File.separator + "jar"), storeProperties);
        storeDirectory("icon", fileProps.get("icon", home + File.separator + "profiles" + File.separator +"icons"), storeProperties);
        storeDirectory("plugin", fileProps.get("plugin", home + File.separator + "plugins"), storeProperties);
        storeDirectory("ide",fileProps.get("ide", home + File.separator + "plugins" + File.separator + "IDE"), storeProperties);
        storeDirectory("user",fileProps.get("user", System.getProperty("user.home")), storeProperties);
        // The workspace default lies under the user's home, not the installation home.
        storeDirectory("velsato/workspace", fileProps.get("velsato/workspace", new File(System.getProperty("user.home"), "velsato/workspace").getAbsolutePath()), storeProperties );
        storeDirectory("template", fileProps.get("template", home + File.separator + "templates"), storeProperties);
        storeDirectory("profiles", fileProps.get("profiles", home + File.separator + "profiles" + File.separator + "xml"), storeProperties);
        storeDirectory("keys", fileProps.get("keys", home + File.separator + "keys"), storeProperties);
        // The user property wins over the file property. There is no default, so "lib" may stay
        // undefined and getDirectory("lib") then returns null.
        String dir = userProps.get("lib", null);
        if (dir == null)
            dir = fileProps.get("lib",null);
        if (dir != null)
            storeDirectory("lib", dir, storeProperties);
    }

  /**
    * Convert the <code>"system"</code> key into <code>"devicelib"</code>
    */
    private static void migrateSystemKey() {
        String dir = fileProps.get("system", null);
        if (dir != null) {
            fileProps.remove("system");
            fileProps.put("devicelib", dir);
        }
    }

    /**
      * Put a directory in file properties and in hashtable.
      * This stores the canonical path to avoid problems with relative paths
      * between different calls
      */
    private static void putDirectory(final String key, final String path) {
        // The table keeps the path as given, while the file properties get the canonical form. If
        // canonicalizing fails, the table entry still stands.
        directories.put(key, path);
        try {
            fileProps.put(key, new File(path).getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /** Store the dir property.
      * The target is chosen by <code>storeInPropertyFile</code>
      */
    private static void storeDirectory(final String key, final String path, final boolean storeInPropertyFile) {
        if (storeInPropertyFile) {
            putDirectory(key, path);
        } else {
            directories.put(key, path);
        }
    }


    /**
     * Returns the directory specified by key.
     * @param key The key to fetch
     * @return path The path of the key, null if unknown
     */
    public static String getDirectory(String key) {
        // Hashtable does not accept a null key.
        return (String) directories.get(key);
    }
}
