package velsato.ise.framework.resource;

import java.util.HashMap;
import java.util.Iterator;

/**
 * ResourceBundleFactory
 */
public class ResourceBundleFactory {

  private static HashMap classLoaders = new HashMap();
  private static HashMap bundles = new HashMap();

  public static ResourceBundle getResourceBundle(String directory) {
    // Same normalisation as ImageLoaderFactory, so dot, backslash and slash forms map to one
    // bundle.
    directory = directory.replace('.', '/');
    directory = directory.replace('\\', '/');
    ResourceBundle bundle = (ResourceBundle) bundles.get(directory);
    String str;
    if (bundle == null) {
      bundle = new ResourceBundle(directory, null);
      bundles.put(directory, bundle);
      for (Iterator i = classLoaders.keySet().iterator(); i.hasNext(); ) {
        str = (String) i.next();
        // The longest registered key that equals the directory or is a prefix of it supplies the
        // class loader. If none matches, the bundle keeps a null loader.
        if ((str.equals(directory) || directory.startsWith(str)) && !ImageLoaderFactory.hasMoreSpecific(classLoaders, directory, str)) {
          bundle.setClassLoader((ClassLoader) classLoaders.get(str));
          break;
        }
      }
    }
    return bundle;
  }

  public static void setClassLoader(String directory, ClassLoader loader) {
    directory = directory.replace('.', '/');
    directory = directory.replace('\\', '/');
    classLoaders.put(directory, loader);
    for (Iterator i = bundles.keySet().iterator(); i.hasNext(); ) {
      String str = (String) i.next();
      // Bundles already created at or below the directory switch to the new loader immediately,
      // unless a more specific directory has its own class loader registered.
      if ((str.equals(directory) || str.startsWith(directory)) && !ImageLoaderFactory.hasMoreSpecific(classLoaders, str, directory)) {
        ResourceBundle bundle = (ResourceBundle) bundles.get(str);
        bundle.setClassLoader(loader);
      }
    }
  }

}
