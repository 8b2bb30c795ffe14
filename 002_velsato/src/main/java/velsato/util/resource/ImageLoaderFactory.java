package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import velsato.util.library.Library;
import velsato.util.plugin.PluginClassLoader;

/**
 * Image loader factory. Image loaders are cached by their normalized
 * package path, library based loaders by the library path.
 */
public class ImageLoaderFactory implements IImageStreamLoaderFactory {
    
    /**
     * Shared cache of loaders. Package loaders are keyed by their '/' separated path and library
     * loaders by the library path, so both kinds share this one map.
     */
    private static HashMap m_imageLoaders = new HashMap();
    
    /**
     * Class loaders registered by package path. A loader created later takes the one with the
     * longest key that is a prefix of its own path.
     */
    private static HashMap m_classLoaders = new HashMap();
    
    private static ImageLoaderFactory m_singeleton = new ImageLoaderFactory();
    
    
    public static ImageLoader getImageLoader(Class clazz) {
        return getImageLoader(clazz.getPackage().getName());
    }
    
    
    /**
     * Every loader already cached under this path, or under a path starting with it, also gets the
     * new class loader, unless a more specific path has its own class loader registered.
     */
    public static void setClassLoader(String packageName, ClassLoader classLoader) {
        String packagePath = packageName.replace('.','/');
        String normPath = packagePath.replace('\\','/');
        m_classLoaders.put(normPath, classLoader);
        
        for (Iterator iter = m_imageLoaders.keySet().iterator();
                iter.hasNext();) {
            String key = (String) iter.next();
            if ((key.equals(normPath) || key.startsWith(normPath)) && !hasMoreSpecific(m_classLoaders, key, normPath)) {
                ImageLoader loader = (ImageLoader) m_imageLoaders.get(key);
                loader.setClassLoader(classLoader);   
            }            
        }
    }
    
    /**
     * Whether a path below normPath, at or above key, has its own class loader in the map.
     */
    static boolean hasMoreSpecific(Map classLoaders, String key, String normPath) {
        for (Iterator iter = classLoaders.keySet().iterator(); iter.hasNext();) {
            String path = (String) iter.next();
            if (path.length() > normPath.length() && path.startsWith(normPath) && key.startsWith(path)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Dots and backslashes both become '/', so "a.b.c" and "a\b\c" share the cached loader
     * "a/b/c". A class loader is looked up only when the loader is first created; later calls
     * return the cached loader unchanged.
     */
    public static ImageLoader getImageLoader(String path) {
            
        String packagePath = path.replace('.','/');
        String normPath = packagePath.replace('\\','/');
        
        ImageLoader imageLoader = (ImageLoader) m_imageLoaders.get(normPath);
        
        if (imageLoader == null) {
            
            imageLoader = new ImageLoader(normPath);
            m_imageLoaders.put(normPath, imageLoader);
            
            for (Iterator iter = m_classLoaders.keySet().iterator(); iter
                    .hasNext();) {
                String key = (String) iter.next();
                if ((key.equals(normPath) || normPath.startsWith(key)) && !hasMoreSpecific(m_classLoaders, normPath, key)) {
                    ClassLoader classLoader = (ClassLoader) m_classLoaders
                            .get(key);
                    imageLoader.setClassLoader(classLoader);
                    break;
                }
            }
        }
        
        return imageLoader;
    }
    
    /**
     * One loader per library path. It reads from the "rsc" base through a class loader created
     * once for that path.
     */
    public static ImageLoader getImageLoader(Library library) {
        ImageLoader imageLoader = (ImageLoader) m_imageLoaders.get(library.getPath());
        
        if (imageLoader == null) {
            
            ClassLoader classLoader = new PluginClassLoader(library.getPath());
            imageLoader = new ImageLoader("rsc");
            imageLoader.setClassLoader(classLoader);
            m_imageLoaders.put(library.getPath(), imageLoader);
        }        
        return imageLoader;
    }
    
    
    /**
     * Goes through the static cache, so this instance and the static methods hand out the same
     * loaders.
     */
    public IImageStreamLoader getImageStreamLoader(String bundleName) {
        return getImageLoader(bundleName);
    }
    
    /**
     * Return a reference to the single available factory instance.
     * @return an instance of IImageStreamLoaderFactory.
     */
    public static IImageStreamLoaderFactory getInstance(){
    	return m_singeleton;
    }
}
