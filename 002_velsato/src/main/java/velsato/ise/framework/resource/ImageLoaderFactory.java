package velsato.ise.framework.resource;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps one ImageLoader per directory and hands it the class loader
 * registered for that directory or one of its parents.
 */
public class ImageLoaderFactory {

  private static HashMap classLoaders = new HashMap();
  private static HashMap loaders = new HashMap();

  public static ImageLoader getImageLoader(String directory) {
    // Dots and backslashes become slashes, so "a.b", "a\b" and "a/b" share one loader and one
    // class loader entry.
    directory = directory.replace('.', '/');
    directory = directory.replace('\\', '/');
    String str;
    ImageLoader loader = (ImageLoader) loaders.get(directory);
    if (loader == null) {
      loader = new ImageLoader(directory);
      loaders.put(directory, loader);
      for (Iterator i = classLoaders.keySet().iterator(); i.hasNext(); ) {
        str = (String) i.next();
        // The new loader takes the class loader of the longest registered key that equals the
        // directory or is a prefix of it.
        if ((str.equals(directory) || directory.startsWith(str)) && !hasMoreSpecific(classLoaders, directory, str)) {
          loader.setClassLoader((ClassLoader) classLoaders.get(str));
          break;
        }
      }
    }
    return loader;
  }

  public static void setClassLoader(String directory, ClassLoader loader) {
    directory = directory.replace('.', '/');
    directory = directory.replace('\\', '/');
    classLoaders.put(directory, loader);
    for (Iterator i = loaders.keySet().iterator(); i.hasNext(); ) {
      String str = (String) i.next();
      // Loaders already created at or below the directory switch to the new class loader,
      // replacing one that was set earlier for a parent, unless a more specific directory
      // has its own class loader registered.
      if ((str.equals(directory) || str.startsWith(directory)) && !hasMoreSpecific(classLoaders, str, directory)) {
        ImageLoader imageLoader = (ImageLoader) loaders.get(str);
        imageLoader.setClassLoader(loader);
      }
    }
  }

  /**
   * Whether a directory below the given one, at or above str, has its own class loader in the map.
   */
  static boolean hasMoreSpecific(Map classLoaders, String str, String directory) {
    for (Iterator i = classLoaders.keySet().iterator(); i.hasNext(); ) {
      String key = (String) i.next();
      if (key.length() > directory.length() && key.startsWith(directory) && str.startsWith(key)) {
        return true;
      }
    }
    return false;
  }

}
