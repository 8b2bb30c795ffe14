package velsato.util.resource;

/**
 * Supplies an IImageStreamLoader for an image folder path.
 */
public interface IImageStreamLoaderFactory
{
  /**
    * Gets an IImageStreamLoader for the given path.
    *
    * @param   path  The platform independent absolute path to the images path/folder.
    * @return  The current valid ImageLoader for the requested path/folder.
    */
  public IImageStreamLoader getImageStreamLoader( String path);


}
