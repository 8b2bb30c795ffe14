/*
 * Loads the application's settings once, when the class is initialised, into one shared static
 * Properties table. Bundled defaults from a classpath resource are read first, then a user
 * properties file whose entries override them. The user file is velsato.properties in the working
 * directory if it exists, otherwise the one in a .velsato directory under the user's home, created
 * empty when absent. The accessors read the merged table: boolean lookups accept only "true", and
 * path lookups fall back to directories under ./profiles and are made canonical.
 */
package velsato.tools.MelodyEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;


public final class AppSettings
{

	/**
	 * Filled by the static initializer before any accessor can run; public, so other code can read
	 * or change the merged table directly.
	 */
	public static Properties properties;

	
	/**
	 * Joined from the user.home and file.separator system properties, e.g. /home/u becomes
	 * /home/u/.velsato on a system using "/".
	 */
	public static final String userConfigDir = 
		System.getProperty("user.home")+
		System.getProperty("file.separator")+
		".velsato";
	
	
	static
	{
		loadSettings();
	}
    
	
    private static void loadSettings()
    {
    	properties = new Properties();
    	
    	// bundled defaults first, then user settings override them
    	properties.putAll(loadResource("velsato/res/velsato.properties"));
    	
    	
    	// putAll replaces entries with equal keys, so a user value wins over the bundled one.
    	properties.putAll(loadUserSettings());
    }

    
    private static Properties loadResource(String name)
    {
    	InputStream str;
    	Properties newProperties = new Properties();
    	
    	// Looked up through the system class loader; a missing resource or a read failure yields
    	// an empty table, so putAll adds nothing.
    	if ((str = ClassLoader.getSystemResourceAsStream(name)) != null)
    	{
    		try
    		{
	    		try { newProperties.load(str); } finally { str.close(); }
    		}
    		catch (IOException e)
    		{
    		}
    	}
    	
    	return newProperties;
    }
    
    
    private static Properties loadUserSettings()
    {
        InputStream iStream;
    	File propFile;
    	Properties newProperties;

        newProperties = new Properties();
        
        try
        {
            // without a local file, use (and create if needed) the one in the user's config directory
            if ((propFile = new File("velsato.properties")).exists() == false)
            {
                File configDir;

                // If the directory cannot be made, createNewFile below throws IOException, which
                // is caught, and an empty table is returned.
                if ((configDir = new File(AppSettings.userConfigDir)).exists() == false)
                {
                    configDir.mkdir();
                }

                if ((propFile = new File(configDir, "velsato.properties")).exists() == false)
                {
                    propFile.createNewFile();
                }
            }

            iStream = new FileInputStream(propFile);

            // The stream is closed even when load throws; any IOException on the whole path is
            // swallowed.
            try { newProperties.load(iStream); } finally { iStream.close(); }

        }
        catch (IOException e)
        {
        }
        
        return newProperties;
    }
    
    

    private static String getProperty(String name)
    {
    	return properties.getProperty(name,null);
    }


    
    private static String getPropertyWithDefault(String name, String defaultValue)
    {
    	return properties.getProperty(name,defaultValue);
    }


    /**
     * The default is used only when the key is missing; a null default and a missing key give
     * false. Only the trimmed text "true" in any case counts, e.g. " TRUE " gives true, while
     * "yes" or "1" give false.
     */
    public static boolean getBooleanProperty(String name, String defaultValue)
    {
    	String value;
    	
    	if ((value = (defaultValue == null ? getProperty(name) :
    		getPropertyWithDefault(name,defaultValue))) == null)
    	{
    		return false;
    	}
    	
        
    	value = value.trim();

    	if (value.equalsIgnoreCase("true"))
    	{
    		return true;
    	}
    	
    	return false;
    }
    
    

  private static String getPropertyOrNull(String name)
    {
    	return getPropertyWithDefault(name,null);
    }

    
	/**
	 * A missing or empty velsato.xmlpath falls back to ./profiles/xml. The path is made
	 * canonical, or returned unchanged if that fails.
	 */
	public static String getXmlPath() 
    {
		String dir;
		
		// A null or empty value takes the default, e.g. ./profiles/xml where the separator is "/".
		if ((dir = getPropertyOrNull("velsato.xmlpath")) == null ||
			dir.length() == 0)
		{
			dir = "."+File.separator+"profiles"+File.separator+"xml";
		}
		
		try 
		{
			String canonicalDir;

			
			
			// Resolves "." against the working directory, e.g. /opt/app/profiles/xml when started
			// in /opt/app.
			canonicalDir = new File(dir)
				.getCanonicalPath(); 
			return canonicalDir;
		}
		catch (IOException e) 
		{
		}
		
		return dir;
    }

    
	/**
	 * Same rule as getXmlPath, with velsato.jarpath and ./profiles/jar.
	 */
	public static String getJarPath() 
    {
		String dir;
		
		if ((dir = getPropertyOrNull("velsato.jarpath")) == null ||
			dir.length() == 0)
		{
			dir = "."+File.separator+"profiles"+File.separator+"jar";
		}
		
		try 
		{
			String canonicalDir;

			
			
			canonicalDir = new File(dir)
				.getCanonicalPath(); 
			return canonicalDir;
		}
		catch (IOException e) 
		{
		}
		
		return dir;
    }
}
