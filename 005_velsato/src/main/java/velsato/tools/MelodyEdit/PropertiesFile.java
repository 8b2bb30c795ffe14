package velsato.tools.MelodyEdit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Specialized Properties class, with easier to use getter and setter methods.
 */
public final class PropertiesFile extends Properties
{
    /**
     * The names given to this instance; saveFile writes there.
     */
    private String fileName;
    private String fallbackName;
    private String comment;

    /**
     * Construct a new instance, using the named property file. 
     * @param propertyFileName the property file name.
     * @param defaultFileName an alternative name for the default configuration.
     * @param description a description of the file contents. 
     */
    public PropertiesFile(String propertyFileName, String defaultFileName, String description) {
    	fileName = propertyFileName;
    	fallbackName = defaultFileName;
    	comment = description;
        loadFiles();
    }

    /**
     * Filter the configuration. Drops all elements ( key - value - pairs ) that do not
     * contain the given String within their "key" - element.
     */
    public final void filterKeys(String name) {
        Enumeration elements = keys();
        Object key;
        while (elements.hasMoreElements()) {
			// Keeps a pair only if the key contains name anywhere. With "midi", "midi.port" and
			// "out.midi" stay and "tempo" goes. An empty name keeps every pair.
			if ( (key = elements.nextElement()).toString().indexOf(name) < 0 ) {
				remove(key);
			}
		}
    }
    
    /**
     * Get a boolean value from the configuration cache.
     */
    public final boolean getBoolean(String name, boolean fallback) {
        String prop;
        if ( ( prop = getProperty(name) ) == null ) {
            return fallback;
        }
        else {
            // Only "true", in any letter case, gives true. Any other present value gives false,
            // not the fallback.
            return new Boolean(prop).booleanValue();
        }
    }
    
    /**
     * Get an integer value from the configuration cache.
     */
    public final int getInt(String name, int fallback) {
        String prop;
        if ( ( prop = getProperty(name) ) == null ) {
            return fallback;
        }
        else {
            // The fallback applies only to a missing key. Text such as "abc" or " 5" throws
            // NumberFormatException.
            return new Integer(prop).intValue();
        }
    }

    /**
     * Get a string value from the configuration cache.
     */
    public final String getString(String name, String fallback) {
        String prop;
        if ( ( prop = getProperty(name) ) == null ) {
            return fallback;
        }
        else {
            return prop;
        }
    }

    /**
     * Set an integer value to the configuration cache.
     */
    public final void setInt(String name, int val) {
        setProperty(name, String.valueOf(val));
    }
    
    /**
     * Set a boolean value to the configuration cache.
     */
    public final void setBoolean(String name, boolean val) {
        setProperty(name, String.valueOf(val));
    }

    /**
     * Set a string value to the configuration cache.
     */
    public final void setString(String name, String val) {
        // Properties cannot store a null value, so null is stored as an empty string.
        if ( val == null ) {
            val = "";
        }
        setProperty(name, val);
    }

    /**
     * Load the property file from the filesystem first. If that fails, load
     * the fallback file from the filesystem, or else the system resources of
     * the property file and the fallback name. Settings loaded from any of
     * these alternatives are saved under the property file name.
     */
    private void loadFiles() {
    	InputStream is;
        boolean ok;
        try {
            //Try to load custom file from filesystem
            FileInputStream in = new FileInputStream(fileName);
            // A readable file is used as is and is not rewritten.
            try { super.load(in); } finally { in.close(); }
            return;
        }
        catch(Exception e) {
        }
        if (fallbackName != null) {
        	try {
        		FileInputStream in = new FileInputStream(fallbackName);
        		try { super.load(in); } finally { in.close(); }
        		// We managed to read the fallback - save it to new location
        		saveFile();
        		return;
        	}
        	catch(Exception e) {
        	}
        }
		is = ClassLoader.getSystemResourceAsStream(fileName);
		if (is == null) {
          ok = false;
        } else {
          try {
            super.load(is);
            ok = true;
          } catch(IOException e) { ok = false; }
          finally { try { is.close(); } catch(IOException e) {} }
		}
		if (!ok) {
			ok = false;
			if (fallbackName != null) {
				is = ClassLoader.getSystemResourceAsStream(fallbackName);
	          	if (is == null) {
	          		ok = false;
	          	} else {
	          		try {
	          			super.load(is);
	          			ok = true;
	          		} catch(IOException e) { ok = false; }
	          		finally { try { is.close(); } catch(IOException e) {} }
	          	}
			}
			if (!ok) {
				System.err.println("Property file could not be loaded!");
			}
		}
		// Write the settings to the property file location
		saveFile();
    }

	/**
	 * Failures are printed to standard output and never thrown to the caller.
	 */
	public final void saveFile() {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try { super.store(out, comment); } finally { out.close(); }
		} catch(Exception ioe) {
			System.out.println("Property file could not be saved: " + ioe);
		}
	}
}
