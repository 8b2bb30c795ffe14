package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;

import velsato.tools.MelodyEdit.ClassPathManager;
import velsato.util.plugin.PluginClassLoader;

/**
 * Creates and caches ResourceBundles per path and manages the class loaders
 * assigned to paths.
 * 
 */
public class ResourceBundleFactory {
    // classloader managment
    private static HashMap m_classLoaders = new HashMap();
    // ResourceBundle managment. Precondition: all path elements are seperated
	// by a slash.
    private static HashMap m_resourceBundles = new HashMap();
    
    /**
     * Returns a ResourceBundle which is bound to the specific package.
     * 
     * @param clazz a class, must be a class in the path folder.
     * @return The ResourceBundle of this package.
     */
    public static ResourceBundle getResourceBundle(Class clazz) {
        // The package name becomes a slash path, e.g. "a.b.c" becomes "a/b/c".
        String path = normalizePath(clazz.getPackage().getName());
        
    	return getResourceBundle(path);
    }

    /**
     * Returns a ResourceBundle for the specific path.
     * @param path the path
     * @return the ResourceBundle
     */
    public static ResourceBundle getResourceBundle(String path) {
        // The cache key is the normalized path, so "a.b" and "a/b" share one bundle.
        path = normalizePath(path);
        
    	// look on availabilty in resource packtes
        ResourceBundle resourcebundle = (ResourceBundle) m_resourceBundles.get(path);
        if (resourcebundle == null) {
            // create new ResourceBundle and add
        	resourcebundle = new ResourceBundle(path, null);
            // The bundle is cached only after its constructor finishes. That constructor may
            // already have created and cached its parent bundles through this method.
            m_resourceBundles.put(path, resourcebundle);
            // chekc classLoader availabiltity
            Iterator paths = m_classLoaders.keySet().iterator();
            while (paths.hasNext()) {
                String ppath = (String) paths.next();
                // A registered loader applies to its own path and to any path that starts with it.
                // If several registered paths match, HashMap iteration order decides which one is
                // used.
                if (ppath.equals(path) || path.startsWith(ppath)) {
                    resourcebundle.setClassLoader((ClassLoader) m_classLoaders.get(ppath));
                    break;
                }
            }
        }
        return resourcebundle;
    }
    
    /**
     * Get a specific ResourceBundle by ClassPathManager
     * @param cpm ClassPathManager
     * @return ResourceBundle
     */
    public static ResourceBundle getResourceBundle(ClassPathManager cpm) {
		// look on availabilty in resource packtes
        ResourceBundle resourcebundle = (ResourceBundle)m_resourceBundles.get(((ClassPathManager)cpm).getName());
        
        // Plugin bundles are cached under the plain ClassPathManager name, without normalization,
        // in the same map as path bundles.
        if (resourcebundle == null) {
        	// initializ a ClassLoader
        	PluginClassLoader pcl = new PluginClassLoader(((ClassPathManager)cpm).getName());
        	// create new ResourceBundle and add
        	// path is empty for plugins
        	resourcebundle = new ResourceBundle("", pcl);
        	m_resourceBundles.put(((ClassPathManager)cpm).getName(), resourcebundle);
        } 
        
        return resourcebundle;
    }
    
    
    /**
     * Sets a ClassLoader.
     * @param path the path
     * @param cl the class loader
     */
    public static void setClassLoader(String path, ClassLoader cl) {
        path = normalizePath(path);
        
    	// This replaces any earlier loader for the path and immediately reloads every cached
    	// bundle whose key starts with it.
    	m_classLoaders.put(path, cl);
        Iterator paths = m_resourceBundles.keySet().iterator();
        while (paths.hasNext()) {
            String ppath = (String) paths.next();
            if (ppath.equals(path) || ppath.startsWith(path)) {
                ResourceBundle resourcebundle = (ResourceBundle) m_resourceBundles.get(ppath);
                resourcebundle.setClassLoader(cl);
            }
        }
    }
    
    /**
     * Transform path elements seperator string to the slash.
     * @param path path
     * @return normalized path
     */
    private static String normalizePath(String path) {
    	// Both dots and backslashes become slashes, e.g. "a.b\\c" becomes "a/b/c".
    	path = path.replace('.', '/');
    	path = path.replace('\\', '/');
		return path;
	}
}
