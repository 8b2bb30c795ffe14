/*
 * Builds a static table of directory paths once, when the class is loaded, and answers lookups
 * from it. Setup reads stored values from preferences under the key velsato.directories, moves an
 * old "system" entry to "devicelib", then takes each path from its stored value or from a default
 * under the home directory. When a usable home is found, each chosen path is also written back to
 * the preferences in canonical form; otherwise only the in-memory table is filled.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import velsato.util.properties.IProperties;

/**
 * This class provides configured directory paths.
 *
 */
public final class Directories
{
	/**
	 * Gets path for <code>key</code>.
	 * 
	 * @param key -- key to search.
	 * @return <code>String</code> for specified key or <code>null</code> if not set.
	 */
	public final static String getPath(String key)
	{
		// Returns null for a key that setDefaults did not add, for example lib when neither
		// property source sets it.
		return (String)paths.get(key);
	}

	static
	{
		// The key has to be set before init, which builds the preferences object from it.
		propertyKey = "velsato.directories";
		init();
	}
	
	private static void init()
	{
		properties = new PreferencesProperties(propertyKey);
		userProperties = new EditionProperties("directories");
		paths = new Hashtable();
		// Migration runs before setDefaults so that the moved value is read as devicelib instead
		// of the built-in default.
		migrateSystemKey();
		setDefaults();
	}
	
	private static void setDefaults()
	{
		String defDir = PreferencesProperties.getHome();
		boolean putPath = true;
		// When this test holds, defaults are built relative to "." and no path is written back to
		// the preferences.
		if (defDir == "unknown" || defDir == null)
		{
			defDir = ".";
			putPath = false;
		}
		
		putPathIfEnabled("velsato.home", defDir, putPath);

		putPathIfEnabled("devicelib", properties.get("devicelib",
				defDir + File.separator + "profiles" + File.separator + "jar"), putPath);

		putPathIfEnabled("icon", properties.get("icon",
				defDir + File.separator + "profiles" + File.separator + "icons"), putPath);

		putPathIfEnabled("plugin", properties.get("plugin", defDir + File.separator + "plugins"), putPath);

		putPathIfEnabled("ide", properties.get("ide",
				defDir + File.separator + "plugins" + File.separator + "IDE"), putPath);

		putPathIfEnabled("user", properties.get("user", System.getProperty("user.home")), putPath);

		putPathIfEnabled("velsato/workspace",
				properties.get("velsato/workspace",
						new File(System.getProperty("user.home"), "velsato/workspace").getAbsolutePath()),
				putPath);

		putPathIfEnabled("template", properties.get("template",
				defDir + File.separator + "templates"), putPath);

		putPathIfEnabled("profiles", properties.get("profiles",
				defDir + File.separator + "profiles" + File.separator + "xml"), putPath);

		putPathIfEnabled("keys", properties.get("keys",
				defDir + File.separator + "keys"), putPath);

		// Lib has no built-in default: the edition value comes before the preference value, and
		// the key is left out of the table when neither is set.
		String lib = userProperties.get("lib", null);
		if (lib == null)
			lib = properties.get("lib", null);

		if (lib != null)
			putPathIfEnabled("lib", lib, putPath);
	}
	
	private static void migrateSystemKey()
	{
		String device = properties.get("system", null);
		if (device != null)
		{
			properties.remove("system");
			properties.put("devicelib", device);
		}
	}
	
	private static void putPath(String key, String path)
	{
		paths.put(key, path);
		try
		{
			// The preference gets the canonical form while the table keeps the path as given; if
			// canonicalisation fails, the table entry exists but the preference is not updated.
			properties.put(key, (new File(path)).getCanonicalPath());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	private static void putPathIfEnabled(String key, String path, boolean putPath)
	{
		if (putPath)
			putPath(key, path);
		else
			paths.put(key, path);
	}

	private static Hashtable paths;
	private static String propertyKey;
	private static IProperties properties;
	private static IProperties userProperties;
}
