package velsato.tools.FontEdit;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * This class is designed to load and present settings.
 * It uses a Properties object internally to store the settings.
 */
public final class Settings {
    
    /**
     * The actual property store.
     */
    public static Properties properties;
        
    /**
     * Fixed at class load as the user's home directory plus ".velsato".
     */
    public final static String userConfigPath = 
        System.getProperty("user.home") +
    System.getProperty("file.separator") +
    ".velsato";
    
    static {
        // Runs at class load, so the first use of Settings reads both property files.
        Settings.loadDefaults();        
    }
    
    /**
     * Load and set default properties.
     * First the bundled default properties are loaded, then the user
     * defined properties override them.
     */
    private static void loadDefaults() {
        properties = new Properties();
        // load default properties
        properties.putAll(loadResource("velsato/res/velsato.properties"));
        // load user specific properties.
        properties.putAll(loadUserProperties());
    }
    
    private static Properties loadResource(String fileName) {
        Properties p = new Properties();
        InputStream in = null;
        
        // Uses the system class loader; a missing resource yields empty properties.
        if ((in = ClassLoader.getSystemResourceAsStream(fileName)) != null) {
            try {
                p.load(in);
                in.close();
            } catch (IOException ex) {
                // ignore.
            }
        }
        return p;
    }
    
    /**
     * Load the user's velsato.properties.
     * If no velsato.properties is present in the working directory,
     * the one in the user configuration directory is used; the directory
     * and the file are created if missing.
     */
    private static Properties loadUserProperties() {
        final String fileName = "velsato.properties";   
        
        Properties p = new Properties();
        try {
            // Relative to the working directory, and a file found there takes precedence.
            File f = new File(fileName);
            if (!f.exists()) {
                File dir = new File(userConfigPath);
                if (!dir.exists()) {
                    // The result of mkdir is not checked; if the directory is missing,
                    // createNewFile throws and the user properties stay empty.
                    dir.mkdir();
                }
                f = new File(dir, fileName);
                if (!f.exists()) {
                    // An empty new file loads no keys, so the bundled defaults remain in effect.
                    f.createNewFile();
                }
            }
            InputStream in = new FileInputStream(f);
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch(IOException ex) {
            // ignore
        }
        return p;
    }
    
    
    
    /**
     * Return a property value.
     * If the property was not found in the property store,
     * null is returned.
     * @param key the property to retrieve
     * @return the property value or null.
     */
    private static String getProperty(String key) {
        return properties.getProperty(key, null);
    }
    
    
    /**
     * Return whether the property <code>key</code> is set to true.
     * If <code>value</code> is not <code>null</code>, it is used as the
     * default for a missing property.
     * @param key the property to retrieve
     * @param value the default value of the property
     * @return <code>true</code> if the property was set to true,
     *     otherwise <code>false</code>
     */
    public static boolean getBoolean(String key, String value) {
        String prop;
        boolean result = false;
        // A null default means a missing key reads as false.
        if (value == null)
            prop = getProperty(key);
        else
            prop = getPropertyOrDefault(key, value);
        if (prop != null) {
            prop = prop.trim();
            // The trimmed value is matched case-insensitively against "true", so " TRUE " gives
            // true and any other text gives false.
            result = new Boolean(prop).booleanValue();
        }
        return result;
    }
    
    
    /**
     * Return a property value.
     * If the property was not found in the property store,
     * the value of <code>defaultValue</code> is returned.
     * @param key the property to retrieve
     * @return the property value or <code>defaultValue</code>.
     */
    private static String getPropertyOrDefault(String key,
            String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
    
    /**
     * Get a property. If the property was not found in the property store,
     * null is returned.
     * @param key the property key
     * @return the property value or null
     */
    private static String getOptionalProperty(String key) {
        return getPropertyOrDefault(key, null);
    }
    
    public static String getXmlPath() {
        final String defaultPath = "." + 
            File.separator + "profiles" + 
            File.separator + "xml";
        
        String result = getOptionalProperty("velsato.xmlpath");
        // A missing or empty property falls back to ./profiles/xml under the working directory.
        if (result == null || result.length() == 0) {
            result = defaultPath;
        }
        try {
            // Canonicalized against the working directory; on IOException the path is kept as it
            // is.
            result = new File(result).getCanonicalPath();
        } catch (IOException ex) {
            // Use result
        }
        return result;
    }
    
    public static String getJarPath() {
        final String defaultPath = "." + 
            File.separator + "profiles" + 
            File.separator + "jar";
        
        String result = getOptionalProperty("velsato.jarpath");
        // A missing or empty property falls back to ./profiles/jar, then is canonicalized like the
        // XML path.
        if (result == null || result.length() == 0) {
            result = defaultPath;
        }
        try {
            result = new File(result).getCanonicalPath();
        } catch (IOException ex) {
            // Use result
        }
        return result;
    }
    
}
