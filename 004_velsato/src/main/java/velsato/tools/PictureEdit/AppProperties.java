package velsato.tools.PictureEdit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class stores persistent application properties. It first tries to load
 * the properties-file from the file system. If this fails and a backup file name
 * is supplied, it will try to load the backup file, then the system resources
 * of the same names.
 * <br>
 * Unless the properties file itself was loaded, the properties are saved to
 * the file system afterwards.
 */
public final class AppProperties extends Properties {

    /**
     * The names given to this instance; saveFile writes to its fileName.
     */
    private String fileName, backupFileName, header;
    
    /**
     * Loads at once and may write the file before returning.
     */
    public AppProperties(String fileName, String backupFileName, String header) {
        this.fileName = fileName;
        this.backupFileName = backupFileName;
        this.header = header;
        loadFile();
    }
    
    /**
     * Removes keys not containing a given substring.
     * @param keyPattern the pattern to use for removal
     */
    public final void removeKeysNotContaining(String keyPattern) {
        Enumeration keys = keys();
        for(;keys.hasMoreElements();) {
            Object key = keys.nextElement();
            // Plain, case-sensitive substring test. An empty pattern keeps every key.
            if(key.toString().indexOf(keyPattern) < 0) {
                remove(key);
            }
        }
    }
    
    public final boolean getBoolean(String key, boolean defaultValue) {
        String r = getProperty(key);
        // Any text other than "true", ignoring case, gives false.
        return (r == null) ? defaultValue : new Boolean(r).booleanValue();
    }
    
    public final int getInt(String key, int defaultValue) {
        String r = getProperty(key);
        // A non-numeric value throws NumberFormatException. The default applies only to a missing
        // key.
        return (r == null) ? defaultValue : new Integer(r).intValue();
    }
    
    public final String getString(String key) {
        return getProperty(key);
    }
    
    public final String getStringOrDefault(String key, String defaultValue) {
        String r = getProperty(key);
        return (r == null) ? defaultValue : r;
    }
    
    public final void setInt(String key, int value) {
        setProperty(key, String.valueOf(value));
    }
    
    public final void setBoolean(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }

    public final void setArray(String key, Object[] values) {
        String text = "";
        // Every element is followed by ';', the last one too: {"a","b"} gives "a;b;". A null
        // element becomes "null".
        for (int i = 0; i < values.length; i++) text += values[i] + ";";
        setProperty(key, text);
    }

    /**
     * Returns the stored string split into a vector.
     * 
     * @param key the properties key to load
     * @return a vector with the entries
     */
    public final Vector getStringList(String key) {
        String list = getProperty(key);
        return StringSplitter.splitPath(list);
    }

    public final void setString(String key, String value) {
        // Properties cannot hold null values, so null is stored as an empty string.
        if (value == null)
            value = "";
        setProperty(key, value);
    }
    
    /**
     * Loads the properties from the file, the backup file or the system
     * resources of the same names, and saves them unless the file itself
     * could be loaded.
     */
    private void loadFile() {
        // The order is: file, backup file, then the system resources of both names. Only a direct
        // load of the file returns without saving.
        try (FileInputStream in = new FileInputStream(fileName)) {
            // try file system resource
            super.load(in);
            return;
        } catch (Exception e) {}
		// try backup file
		if (backupFileName != null) {
			// Loaded backup data is saved under fileName, so the next start finds the primary
			// file.
			try (FileInputStream in = new FileInputStream(backupFileName)) {
				// try file system resource
				super.load(in);
				// backup must be made preferites file
				saveFile();
				return;
			} catch (Exception e) {}
		}

        // failed --> we have a problem. We have to load the default properties.
        boolean failed = false;
        
        // try loading from default properties file (without creating a new properties object)
        InputStream is = ClassLoader.getSystemResourceAsStream(fileName);
        if (is != null)
            try {
                super.load(is);
            } catch (IOException e1) {
                failed = true;
            } finally {
                try { is.close(); } catch (IOException e2) {}
            }
        else
            failed = true;
        
        // try loading from backup default properties file
	    if (failed) {
			// Cleared so that the backup resource attempt alone decides the outcome.
			failed = false;
			if (backupFileName != null) {
				is = ClassLoader.getSystemResourceAsStream(backupFileName);
				if (is != null)
					try {
						super.load(is);
					} catch (IOException e1) {
						failed = true;
					} finally {
						try { is.close(); } catch (IOException e2) {}
					}
				else
					failed = true;
			} else
				failed = true;
	    }
        
        // We have a problem!
        if (failed) {
            // Even after every attempt fails, saveFile below still writes the current properties,
            // possibly none, to fileName.
            System.err.println("Property file could not be loaded!");
        }
        
        // always rewrite properties
        saveFile();
    }

	/**
     * Stores the properties to the file.
     */
    public final void saveFile() {
        // Overwrites fileName. Failures are only printed.
        try (FileOutputStream out = new FileOutputStream(fileName)) {
            super.store(out, header);
        } catch (Exception e) {
            System.out.println("Property file could not be saved: " + e);
        }
    }
}
