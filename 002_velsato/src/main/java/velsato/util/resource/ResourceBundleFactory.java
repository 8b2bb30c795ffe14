package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;

import velsato.util.library.Library;
import velsato.util.plugin.PluginClassLoader;

/**
 * Factory class to provide ResourceBundle instances
 */
public class ResourceBundleFactory {
    
    /**
     * Class loaders registered by normalized bundle path. They also apply to bundles under that
     * path.
     */
    private static HashMap m_classLoaders = new HashMap();
    /**
     * Shared cache. Bundles from names are keyed by normalized path, library bundles by the
     * library path.
     */
    private static HashMap m_resourceBundles = new HashMap();
    
    public static ResourceBundle getResourceBundle(Class clazz) {
                
        return getResourceBundle(clazz.getPackage().getName());
    }
    
    
    /**
     * A new bundle starts without a class loader and then takes the registered one with the longest
     * key that is a prefix of its path. Later calls return the cached bundle unchanged.
     */
    public static ResourceBundle getResourceBundle(String bundleName) {
        
        String normPath = normalizePath(bundleName);
        
        ResourceBundle resourceBundle = (ResourceBundle) m_resourceBundles.get(normPath);
        
        if (resourceBundle == null) {
            
            resourceBundle = new ResourceBundle(normPath, null);
            m_resourceBundles.put(normPath,resourceBundle);
                
            for (Iterator iter = m_classLoaders.keySet().iterator(); iter.hasNext();) {
                
                String key = (String) iter.next();
                
                if ((key.equals(normPath) || normPath.startsWith(key)) && !ImageLoaderFactory.hasMoreSpecific(m_classLoaders, normPath, key)) {
                    ClassLoader classLoader = (ClassLoader) m_classLoaders.get(key);
                    resourceBundle.setClassLoader(classLoader);
                    break;
                }  
            }            
        }
        
        return resourceBundle;
    }
    
    /**
     * One bundle per library path, with an empty base name and its own class loader for that path.
     */
    public static ResourceBundle getResourceBundle(Library library) {
        

        ResourceBundle resourceBundle = (ResourceBundle) m_resourceBundles.get(library.getPath());
        
        if (resourceBundle == null) {
            
            ClassLoader classLoader = new PluginClassLoader(library.getPath());
            resourceBundle = new ResourceBundle("", classLoader);
            m_resourceBundles.put(library.getPath(),resourceBundle);

        }
        
                
        return resourceBundle;
    }
    
    
    /**
     * Existing bundles whose key starts with this path take the new class loader, unless a more
     * specific path has its own class loader registered. It may therefore be set before or after
     * the bundles are created.
     */
    public static void setClassLoader(String bundleName, ClassLoader classLoader) {
        
        String bundlePath = normalizePath(bundleName);
        m_classLoaders.put(bundlePath, classLoader);
        
        for (Iterator iter = m_resourceBundles.keySet().iterator();
                iter.hasNext();) {
            String key = (String) iter.next();
            if ((key.equals(bundlePath) || key.startsWith(bundlePath)) && !ImageLoaderFactory.hasMoreSpecific(m_classLoaders, key, bundlePath)) {
                ResourceBundle resourceBundle = (ResourceBundle) m_resourceBundles.get(key);
                resourceBundle.setClassLoader(classLoader);   
            }            
        }
    }   
    
    // Turns a package name or path into a '/' separated path
    private static String normalizePath(String bundleName) {
        // For example "a.b\c" becomes "a/b/c".
        String bundlePath = bundleName.replace('.','/');
        return bundlePath.replace('\\','/');
    }
}
