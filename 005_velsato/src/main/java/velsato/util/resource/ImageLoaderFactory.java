package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;

import velsato.tools.MelodyEdit.ClassPathManager;
import velsato.util.plugin.PluginClassLoader;

/**
 * Get different ClassLoader for the given class path.
 * The ImageLoaderFactory  loads all Images used in the core and all
 * plugins. Different ClassLoaders are passed for each plugin to enable
 * plugin specific resources on the filesystem.
 */
public class ImageLoaderFactory
implements IImageStreamLoaderFactory
{
  // static attributes:
  private static HashMap m_imageLoaders = new HashMap();
  /**
   * Class loaders keyed by slash-separated path prefix. Every loader at or below that path uses
   * the class loader registered there.
   */
  private static HashMap m_classLoaders = new HashMap();
  private static ImageLoaderFactory m_singeleton = new ImageLoaderFactory();

  // static class implementation:
  /**
   * Get an ImageLoader for the given Java class.
   * This extracts the Class packagename without class name.
   *
   * @param c The class to build the path name.
   * @return  The ImageLoader for the plugin or class.
   */
  public static ImageLoader getImageLoader( Class c)
  {
    return getImageLoader( c.getPackage().getName());
  }


  /**
   * Set a ClassLoader to use instead of the default.
   * @param path The plugins path like "velsato.plugin".
   * @param classLoader The ClassLoader to add to the ImageLoaders.
   */
  public static void setClassLoader( String path, ClassLoader classLoader)
  {
    // prepare:
    path = path.replace( '.', '/');
    // Dots and backslashes both become '/', so "velsato.plugin" and "velsato/plugin" name the
    // same key.
    path = path.replace( '\\', '/');
    
    // test cached:
    m_classLoaders.put( path, classLoader);
    Iterator iter = m_imageLoaders.keySet().iterator();
    while( iter.hasNext())
    {
      String cached = (String)iter.next();
      // Loaders created earlier are updated too when path, put above, is their longest registered
      // prefix; findClassLoaderPath makes the prefix test.
      if( path.equals( findClassLoaderPath( cached)))
      {
        ImageLoader loader = (ImageLoader)m_imageLoaders.get( cached);
        loader.setClassLoader( classLoader);
      }
    }
  }


  /**
    * Creates a new ImageLoader object.
    * When a ImageLoader objects are requested, its well possible to get
    * this object from an ImageLoader cache, so they are not created for many
    * times.
    *
    * @param   path  The platform independent absolute path to the images path/folder.
    * @return  The current valid ImageLoader for the requested path/folder.
    */
  public static ImageLoader getImageLoader( String path)
  {
    // prepare:
    path = path.replace( '.', '/');
    path = path.replace( '\\', '/');
    ImageLoader result = null;

    // find:
    if( (result = (ImageLoader)m_imageLoaders.get( path)) == null)
    {
      // new ImageLoader:
      result = new ImageLoader( path);
      m_imageLoaders.put( path, result);

      // test cached:
      // The longest matching prefix is applied. Later registrations
      // reach this loader only through setClassLoader.
      String cached = findClassLoaderPath( path);
      if( cached != null)
      {
        result.setClassLoader( (ClassLoader)m_classLoaders.get( cached));
      }
    }
    
    return result;
  }

  /**
    * Creates a new ImageLoader object for the resources of the given class path manager.
    * When a ImageLoader objects are requested, its well possible to get
    * this object from an ImageLoader cache, so they are not created for many
    * times.
    *
    * @param   classPathManager  The class path manager providing the name.
    * @return  The current valid ImageLoader for the requested class path manager.
    */
  public static ImageLoader getImageLoader( ClassPathManager classPathManager)
  {
    // prepare:
    ImageLoader result = null;

    // find:
    if( (result = (ImageLoader)m_imageLoaders.get( classPathManager.getName())) == null)
    {
      // new ImageLoader:
      final PluginClassLoader classLoader = new PluginClassLoader( classPathManager.getName());
      // Resources of a class path manager resolve as "rsc/images/<name>" through its own
      // PluginClassLoader. They are cached under the manager's name in the same map as path keys.
      result = new ImageLoader( "rsc");
      result.setClassLoader( classLoader);
      m_imageLoaders.put( classPathManager.getName(), result);
    }
    
    return result;
  }


  private static String findClassLoaderPath( String path)
  {
    String best = null;
    Iterator iter = m_classLoaders.keySet().iterator();
    while( iter.hasNext())
    {
      String cached = (String)iter.next();
      if( path.startsWith( cached)
       && (best == null || cached.length() > best.length()))
      {
        best = cached;
      }
    }
    return best;
  }


  // implementation of IImageStreamLoaderFactory:
  public IImageStreamLoader getImageStreamLoader( String path)
  {
    return getImageLoader( path);
  }

  /**
   * Returns the singleton access object.
   */
  public static IImageStreamLoaderFactory getInstance()
  {
    return m_singeleton;
  }
}
