package velsato.tools.PictureEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Central place for application settings.
 */
public final class Settings {

    /** Settings */
    public static Properties settings;

    /** Config dir */
    public static final String configDir = System.getProperty("user.home")
		    + System.getProperty("file.separator") + ".velsato";

    static {
	// Settings are read once, when the class initializes; later edits to the files are not seen.
	loadSettings();
    }

    /** loads the settings into the static {@link #settings} */
    private static void loadSettings() {
	settings = new Properties();

	// load the resource settings
	settings.putAll(loadResource("velsato/res/velsato.properties"));

	// load the user settings
	settings.putAll(loadUserSettings());
    }

    /**
     * Loads a resource from the given resource path and returns a Properties
     * object
     * 
     * @param resource
     *            resource path to load from the system class loader
     * @return a Properties object with the loaded properties, empty if the
     *         resource could not be read
     */
    private static Properties loadResource(String resource) {
	// create a new properties object
	Properties prop = new Properties();

	// Uses the system class loader; a missing resource yields empty properties.
	InputStream in = ClassLoader.getSystemResourceAsStream(resource);

	if (in != null) {
	    try {
		// close after loading
		prop.load(in);
	    } catch (IOException e) {
		// ignore
	    } finally {
		try {
		    in.close();
		} catch (IOException e) {
		    // ignore
		}
	    }
	}

	return prop;
    }

    /**
     * Loads the user settings <br>
     * Note: the user settings are taken from the working directory, else
     * from the config directory
     * 
     * @return A Properties object
     */
    private static Properties loadUserSettings() {
	Properties prop = new Properties();
	try {
	    File settingsFile = null;

	    // check the working directory
	    File file = new File("velsato.properties");
	    // A velsato.properties in the working directory takes precedence over the config
	    // directory.
	    if (file != null && file.exists()) settingsFile = file;

	    // go for default directory if not provided
	    else {
		// check if the user config dir exists
		File dir = new File(configDir);
		// On first use, creates the config directory and an empty file so the load below finds a
		// file. I/O errors leave the properties empty.
		if (!dir.exists()) dir.mkdir();

		// check if config file exists
		file = new File(dir, "velsato.properties");
		if (!file.exists()) file.createNewFile();
		settingsFile = file;
	    }

	    // load the file
	    FileInputStream fIn = new FileInputStream(settingsFile);
	    try {
		prop.load(fIn);
	    } finally {
		fIn.close();
	    }
	} catch (IOException e) {
	    // ignore
	}
	return prop;
    }

    /**
     * Returns the value of the key in the <code>settings</code> property file
     * 
     * @param key
     *            the key where the value is wanted
     * @return the value or <code>null</code> if the key could not be
     *         found
     */
    private static String getSetting(String key) {
	return settings.getProperty(key, null);
    }
    
    /**
     * Returns the value of the key in the <code>settings</code> property file<br>
     * Note: if the key was not found, the default value is returned
     * 
     * @param key
     *            the key where the value is wanted
     * @param defaultValue
     *            the default value if the key could not be found
     * @return the value or /defaultValue/ if the key could not be found
     */
    private static String getSettingWithDefault(String key, String defaultValue) {
	return settings.getProperty(key, defaultValue);
    }

    /**
     * Returns a boolean out of the <code>settings</code> property file NOTE: if
     * the value is not "true" (ignoring case) then it is assumed to be a
     * boolean with a value of <i>false</i>
     * 
     * @param key
     *            of the setting
     * @param defaultValue
     *            as a string
     * @return a parsed value of the settings
     */
    public static boolean getBooleanSetting(String key, String defaultValue) {
	// obtain the value
	String value = defaultValue == null ? getSetting(key) : getSettingWithDefault(key,
			defaultValue);
	// handle default value == null
	if (value == null) return false;

	// sanity trim
	value = value.trim();

	// True only for "true" in any case after trimming; " TRUE " gives true, "yes" gives false.
	return new Boolean(value);
    }

    /**
     * Returns the value of the key or null
     * 
     * @param key
     * @return
     */
    private static String getSettingValue(String key) {

	return getSettingWithDefault(key, null);
    }

    /**
     * Returns the absolute path to the user's XML files
     * 
     * @return
     */
    public static String getXmlPath() {
	String setting = getSettingValue("velsato.xmlpath");

	// assert some default
	if (setting == null || setting.length() == 0) setting = "." + File.separator + "profiles"
			+ File.separator + "xml";

	// step 2.. convert into absolute path
	File file;
	try {
	    // If canonicalization fails, the unresolved setting is returned as is.
	    file = new File(setting).getCanonicalFile();
	    // set the setting value to the canonical file
	    setting = file.getPath();
	} catch (IOException e) {
	    // ignore
	}

	return setting;
    }

    /**
     * Returns the absolute path to the user's jar files
     * 
     * @return
     */
    public static String getJarPath() {
	String setting = getSettingValue("velsato.jarpath");
	// assert some default
	if (setting == null || setting.length() == 0) setting = "." + File.separator + "profiles"
			+ File.separator + "jar";

	// step 2.. convert into absolute path
	File file;
	try {
	    file = new File(setting).getCanonicalFile();
	    // set the setting value to the canonical file
	    setting = file.getPath();
	} catch (IOException e) {
	    // ignore
	}

	return setting;
    }

}
