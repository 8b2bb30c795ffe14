package velsato.util.resource;

/**
 * The ImageStreamLoaderFactory provides a transparent access to interface
 * IImageStreamLoader, which is implemented by using a factory.
 */

public class ImageStreamLoaderFactory
{

  // static attributes:
  private static IImageStreamLoaderFactory m_factory;

  // static implementation:
  /**
   * Set an ImageStreamLoaderFactory as current implementation.
   * Automatically every ImageStreamLoader object will be taken out of
   * the referenced factory.
   */
  public static void setImageLoaderFactory( IImageStreamLoaderFactory factory)
  {
    // Passing null clears the factory. getImageStreamLoader then returns null for every path.
    m_factory = factory;
  }


  /**
   * Get an ImageStreamLoader for the given path or absolute "virtual" filesystem path name.
   *
   * @param path The path, where the ImageStreamLoader is interested.
   * @return  The ImageStreamLoader for the provided path, otherwise <code>null</code>.
   */
  public static IImageStreamLoader getImageStreamLoader( String path)
  {
    // has factory?
    if( m_factory != null)
    {
      // Without a factory set, no loader exists and callers get null.
      return m_factory.getImageStreamLoader( path);
    }
    return null;
  }
}
