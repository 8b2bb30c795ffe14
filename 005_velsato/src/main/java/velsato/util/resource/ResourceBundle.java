package velsato.util.resource;

import java.io.File;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * 
 * ResourceBundle enable to fetch string resources on the basis on a key. A
 * ResourceBundle is bound to a specific path in the resource hierarchy. If the
 * locale, associated to the session, is present and a resource specific to this
 * locale is available, then this specific resource will be used instead of the
 * default key. If the specific resource is also missing, the default is used. If
 * neither is realy available, the key will returned. Support for other languages
 * implies just adding resources in the correct locale file.
 * 
 */
public class ResourceBundle {
    // resource settings
    // shared value for resource location. uses static data
    public final static int MODE_NORMAL = 0;
    /**
     * Mode values are bit flags tested with &, so MODE_IGNORE_CASE | MODE_FIRST_TO_UPPER_CASE (3)
     * turns on both options in getString(key, mode).
     */
    public final static int MODE_IGNORE_CASE = 1;
    public final static int MODE_FIRST_TO_UPPER_CASE = 2;
    private static String staticResLocationPart = "lang/resources";
    /**
     * Built once at class load from staticResLocationPart, giving
     * "velsato/util/global/lang/resources"; a later setStaticResLocationPart does not change it.
     */
    private static String globalResLocation = "velsato/util/global/" + ResourceBundle.staticResLocationPart;

    private java.util.ResourceBundle m_baseResourceBundle = null;
    private java.util.ResourceBundle m_baseResourceBundleEnglish = null;
    private ResourceBundle m_parentResourceBundle = null;
    /**
     * Static initializers run in textual order, so both location strings are already set when this
     * global instance loads its resources. Its null path means it never gets a parent bundle.
     */
    private static ResourceBundle m_globalResources = new ResourceBundle(null, null );
    // local instance path, part of the resource location
    private String m_path = null;

    /**
     * Creates and initializes a ResourceBundle.
     * @param path path
     * @param classloader class loader used to load the resources, or null
     */
    public ResourceBundle(String path, ClassLoader classloader) {
        String resLocation = null;
        // Correct path if necessary
        if (path != null && path.equals("/")) {
            // "/" is treated like the empty path, so it loads the root resources.
            path = "";
        }
    	
        // A null path loads the global location. An empty path loads staticResLocationPart alone.
        // Any other path is prefixed, e.g. "a/b" loads "a/b/lang/resources".
        if (path == null) {
            resLocation = ResourceBundle.globalResLocation;
        } else {
            if (path.length() == 0) {
                resLocation = ResourceBundle.staticResLocationPart;
            } else {
                resLocation = path + "/" + ResourceBundle.staticResLocationPart;
            }
        }
    	
        // initialization and check for resource files
        m_path = path;

        // If no bundle is found, both bundle fields stay null. The lookups then reach their parent
        // and global fallbacks only because the resulting null dereference is caught as Exception.
        try {
            if (classloader == null) {
                // try to load Strings from global folder
                m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation);
                // Locale.ROOT selects the base file without a locale suffix; the getStringEnglish
                // methods read this bundle.
                m_baseResourceBundleEnglish = java.util.ResourceBundle.getBundle(resLocation, Locale.ROOT);
            } else {
               try {
                 // try to load Strings from this side
                 m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation, Locale.getDefault(), classloader);
                 m_baseResourceBundleEnglish = java.util.ResourceBundle.getBundle(resLocation, Locale.ROOT, classloader);
               } catch (MissingResourceException be) {
                 // try to load Strings for the plugin
                 if (resLocation.equals(ResourceBundle.staticResLocationPart)) {
                   // Only the empty path is retried under "rsc/", as in setClassLoader; any other path
                   // is retried at the same location.
                   resLocation = "rsc/" + ResourceBundle.staticResLocationPart;
                 }
                 m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation, Locale.getDefault(), classloader);
                 m_baseResourceBundleEnglish = java.util.ResourceBundle.getBundle(resLocation, Locale.ROOT, classloader);
               }
            }
        } catch (MissingResourceException be) {
            // no resources found
        }
        // look for readable parent ResourceBundle, if no baseLocation found
        if (m_path != null) {
            // The parent is the path minus its last element, e.g. "a/b/c" gives "a/b" and "a"
            // gives null. On Windows File yields backslashes, which the factory's normalizePath
            // turns back into slashes.
            String parent = new File(m_path).getParent();
            if (parent != null) {
                m_parentResourceBundle = ResourceBundleFactory.getResourceBundle(parent);
            }
        }
    }

    /**
     * Returns the associated resource on basis of a key. If it is not found in
     * the current bundle, use the parent bundle. If not found again, returns
     * defaultValue string.
     * 
     * @param key resource key
     * @param defaultValue defaultvalue
     * @return The associated resource.
     */
    public String getString(String key, String defaultValue) {
        // The lookup order is the local bundle, then the parent chain, then the global bundle, and
        // finally defaultValue.
        String value = null;
        
       	// try local
       	try {
            value = m_baseResourceBundle.getString(key); 
       	} catch (Exception se) {
       		// try parent
       		if (m_parentResourceBundle != null) {
       			// getStringInternal walks the parent chain only, so the global bundle is consulted
       			// once, here, and not at every level.
       			value = m_parentResourceBundle.getStringInternal(key);
       		}
       		
       		// The identity check keeps the global bundle from calling itself. On a miss the global
       		// instance therefore returns null rather than defaultValue, and the caller converts
       		// that null.
       		if (value == null && this != m_globalResources) {
       			// try global plugin resources
       			value = m_globalResources.getString(key, defaultValue); 
       			
       			if (value == null) {
       				return defaultValue;
       			}
       		}
        }
        return value;

    }

    /**
     * Returns the associated resource on basis of a key. If it is not found in
     * the current bundle, use the parent bundle. If not found again, returns
     * defaultValue string.
     * 
     * @param key resource key
     * @param defaultValue defaultvalue
     * @return The associated resource.
     */
    public String getStringEnglish(String key, String defaultValue) {
        // This follows the same order as getString(key, defaultValue), but the local and global
        // steps read the Locale.ROOT bundles.
        String value = null;
        
       	// try local
       	try {
            value = m_baseResourceBundleEnglish.getString(key); 
       	} catch (Exception se) {
       		// try parent
       		if (m_parentResourceBundle != null) {
       			value = m_parentResourceBundle.getStringInternal(key);
       		}
       		
       		if (value == null && this != m_globalResources) {
       			// try global plugin resources
       			value = m_globalResources.getStringEnglish(key, defaultValue); 
       			
       			if (value == null) {
       				return defaultValue;
       			}
       		}
        }
        return value;

    }


    /**
     * Returns the associated resource on basis of a key. If it is not found in
     * the current bundle, use the parent bundle. If not found again, returns
     * the key.
     * 
     * @param key resource key
     * @return The associated resource.
     */
    public String getString(String key) {
        String value = null;
        
        // A null key returns null, not the key.
        if (key == null)
            return null;
        
       	// try local
       	try {
            value = m_baseResourceBundle.getString(key); 
       	} catch (Exception se) {
       		// try parent
       		if (m_parentResourceBundle != null) {
       			value = m_parentResourceBundle.getStringInternal(key);
       		}
       		
       		// A parent result equal to the key also counts as a miss, so the global bundle is
       		// still asked.
       		if ((value == null || value.equals(key)) && this != m_globalResources) {
       			// try global plugin resources
       			value = m_globalResources.getString(key); 
       			
       			// The global instance returns null on a miss because its own fallback is skipped;
       			// the key is returned in its place.
       			if (value == null) {
       				value = key;
       			}
       		}
        }
        return value;
    }

    /**
     * Returns the associated resource on basis of a key. If it is not found in
     * the current bundle, use the parent bundle. If not found again, returns
     * the key.
     * 
     * @param key resource key
     * @return The associated resource.
     */
    public String getStringEnglish(String key) {
        String value = null;
        
        if (key == null)
            return null;
        
       	// try local
       	try {
            value = m_baseResourceBundleEnglish.getString(key); 
       	} catch (Exception se) {
       		// try parent
       		if (m_parentResourceBundle != null) {
       			value = m_parentResourceBundle.getStringInternal(key);
       		}
       		
       		if ((value == null || value.equals(key)) && this != m_globalResources) {
       			// try global plugin resources
       			value = m_globalResources.getStringEnglish(key); 
       			if (value == null) {
       				value = key;
       			}
       		}
        }
        return value;
    }

    /**
     * Returns the associated resource on basis of a key. If it is not found in
     * the current bundle, use the parent bundle. If not found again, returns
     * the key.
     * 
     * @param key resource key
     * @param mode switches to ignore case and/or use uppercase first letter
     * @return The associated resource.
     */
    public String getString(String key, int mode) {
       	boolean ignorecase = ((mode & MODE_IGNORE_CASE) != 0);
       	boolean firstupper = ((mode & MODE_FIRST_TO_UPPER_CASE) != 0);        
        String value = null;
        
        // This is the only lookup that checks the bundle for null instead of relying on the caught
        // exception.
        if (m_baseResourceBundle != null) {
	       	try {
	       	    if (ignorecase) {
                    // The lower-cased key is tried first, e.g. "Open" looks up "open", and then
                    // the key exactly as given.
                    value = m_baseResourceBundle.getString(key.toLowerCase()); 
	       	    } else {
                    value = m_baseResourceBundle.getString(key); 
	       	    }
	       	} catch (Exception se) {
	       		try {
		       	    if (ignorecase) {
		       	        // fall back to key with real case
		                value = m_baseResourceBundle.getString(key);
		       	    }
	           	} catch (Exception sev) {
	           	}
	       	}
        }
       	
   		if (value == null) {
       		if (m_parentResourceBundle != null) {
       			// The whole lookup, including mode, is delegated to the parent. The global bundle
       			// is therefore asked only by the bundle at the top of the chain.
       			return m_parentResourceBundle.getString(key, mode);
       		}
       		
       		if (this != m_globalResources) {
       			// try global plugin resources
       			value = m_globalResources.getString(key, mode); 
       			if (value == null) {
       				value = key;
       			}
       		}
   		}
   		
   		// check for upper case first letter option
   		if (value != null && value.length() > 0 && firstupper) {
   			// Values of a single character are returned unchanged; "file" becomes "File" but "f"
   			// stays "f".
   			if (value.length() > 1) {
   				value = value.substring(0, 1).toUpperCase() + value.substring(1);
   			}
   		}
   		
   		return value;
    }
    
    /**
     * Returns the associated resource on basis of a key. Will return <code>null</code>
     * if the key cannot be resolved.
     * @param key the key
     * @return the associated String 
     */
    private String getStringInternal(String key) {
        // This returns null on a miss and never returns the key or asks the global bundle. Callers
        // rely on that null to decide on their own fallback.
        String value = null;
        
        if (key == null)
            return null;
        
       	// try local
       	try {
            value = m_baseResourceBundle.getString(key); 
       	} catch (Exception se) {
       		// try parent
       		if (m_parentResourceBundle != null) {
       			value = m_parentResourceBundle.getStringInternal(key);
       		}
        }
        return value;
    }

    /**
     * Sets the associated classloader, used with plugins. Required to load resources from the
     * classloader of the correct classpath.
     * @param classloader
     */
    public void setClassLoader(ClassLoader classloader) {
        // Only the default-locale bundle is reloaded; the Locale.ROOT bundle keeps what the
        // constructor loaded. If getBundle throws, the previous bundle is kept, because the
        // assignment never happens.
        try {
            String resLocation = null;
            // correct location
            if (classloader == null) {
                // try to load Strings from global folder
            	resLocation = (m_path == null)?ResourceBundle.globalResLocation:((m_path.length()==0)?ResourceBundle.staticResLocationPart:m_path + "/" + ResourceBundle.staticResLocationPart);
                m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation);
            } else {
                try {
                    // try to load Strings from global folder
                	resLocation = (m_path == null)?ResourceBundle.globalResLocation:((m_path.length()==0)?ResourceBundle.staticResLocationPart:m_path + "/" + ResourceBundle.staticResLocationPart);
                	m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation, Locale.getDefault(), classloader);
                } catch (MissingResourceException be) {
                    // try to load Strings for the plugin from the rsc folder
                	resLocation = (m_path == null)?ResourceBundle.globalResLocation:((m_path.length()==0)?"rsc/"+ResourceBundle.staticResLocationPart:m_path + "/" + ResourceBundle.staticResLocationPart);
                    m_baseResourceBundle = java.util.ResourceBundle.getBundle(resLocation, Locale.getDefault(), classloader);
                }
            }
        } catch (MissingResourceException be) {
            // no resources found
        }
    }
    /**
     * Returns the globalResLocation.
     * @return String
     */
    public static String getGlobalResLocation() {
        return globalResLocation;
    }

    /**
     * Sets the globalResLocation.
     * @param globalresLocation The globalResLocation to set
     */
    public static void setGlobalResLocation(String globalresLocation) {
        // This affects only bundles created or reloaded afterwards; the already loaded global
        // instance keeps its data.
        globalResLocation = globalresLocation;
    }

    /**
     * Returns the staticResLocationPart.
     * @return String
     */
    public static String getStaticResLocationPart() {
        return staticResLocationPart;
    }

    /**
     * Sets the staticResLocationPart.
     * @param string The staticResLocationPart to set
     */
    public static void setStaticResLocationPart(String string) {
        // This does not update globalResLocation, which was built from the old value.
        staticResLocationPart = string;
    }
    
}
