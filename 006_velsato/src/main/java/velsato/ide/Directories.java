/*
 * Keeps a static table of named directory paths, filled once when the class loads. Each default
 * starts from the home directory given by DeveloperSettings, falling back to ".", and a stored
 * setting of the same id replaces it. setPath writes both the table and the stored settings, while
 * putPath with a false flag writes only the table. getPath reads the table and returns null for an
 * id that was never put.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import velsato.util.properties.IProperties;

public final class Directories
{
	private static String propertyName="velsato.directories";
	private static Hashtable paths = null;
	private static IProperties properties;
	private static IProperties defaults;
	
	static
	{
		init();
	}

	
	private static void init()
	{
		properties = new DeveloperSettings( propertyName);
		defaults = new IdeProperties( "directories");
		paths = new Hashtable();
		
		// Runs before initDefaults so that a value stored under the old "system" key is moved to
		// "devicelib" before that key is read.
		migrateSystemKey();
		initDefaults();
	}

	
	private static void initDefaults()
	{
		// get home with fall-back to the current directory
		boolean isValid = true;
		String home = DeveloperSettings.getHomeDirectory();

		if (home == "unknown" || home == null )
		{
			// isValid is passed as the override flag of every putPath below, so without a known
			// home the defaults live only in memory and nothing is stored.
			isValid = false;
			home = ".";
		}
		
		// Set defaults in Hashtable "paths"
		putPath( "velsato.home", home, isValid);
		putPath( "devicelib", properties.get( "devicelib", home + File.separator + "profiles" + File.separator + "jar"), isValid);
		putPath( "icon", properties.get( "icon", home + File.separator + "profiles" + File.separator + "icons"), isValid);
		putPath( "plugin", properties.get( "plugin", home + File.separator + "plugins"), isValid);
		putPath( "ide", properties.get( "ide", home + File.separator + "plugins" + File.separator + "IDE"), isValid);
		putPath( "user", properties.get( "user", System.getProperty( "user.home")), isValid);
		putPath( "velsato/workspace", properties.get( "velsato/workspace", (new File( System.getProperty("user.home"), "velsato/workspace")).getAbsolutePath()), isValid);

		putPath( "template", properties.get( "template", home + File.separator + "templates"), isValid);

		putPath( "profiles", properties.get( "profiles", home + File.separator + "profiles" + File.separator + "xml"), isValid);
		putPath( "keys", properties.get( "keys", home + File.separator + "keys"), isValid);
		
		// The "lib" path comes from the IDE directory defaults first and only then from stored
		// settings; if neither has it, no "lib" entry exists.
		String libPath = defaults.get( "lib", null);	
		if ( null == libPath)
		{
			libPath = properties.get( "lib", null);
		}
		if ( null != libPath)
		{
			putPath( "lib", libPath, isValid);
		}
	}


	private static void migrateSystemKey()
	{
		String system = properties.get( "system", null);
		if ( null != system)
		{
			properties.remove( "system");
			properties.put( "devicelib", system);
		}
	}

	
	public static void setPath( String id, String dirName)
	{
		paths.put( id, dirName);
		try
		{
			// The table keeps the name as given, while the stored setting gets the canonical form;
			// if that fails, the stack trace is printed and the table still holds the new value.
			properties.put( id, new File( dirName).getCanonicalPath());
		}
		catch ( IOException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void putPath( String id, String dirName, boolean override)
	{
		if( override)
		{
			setPath( id, dirName); // actually does not compare with existing
		}
		else
		{
			paths.put( id, dirName);
		}
	}
	
	public static String getPath( String id)
	{
		return (String) paths.get( id);
	}

}
