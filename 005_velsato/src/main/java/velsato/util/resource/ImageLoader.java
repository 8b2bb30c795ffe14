package velsato.util.resource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import velsato.util.display.ImageStream;
import velsato.util.display.swt.ImageFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Load images from an image path.
 * <br>
 * <code>ImageLoader.getImage( "myimage.jpg", -1, -1);</code>
 * <br><br>
 * This ImageLoader also works platform and package independent.
 * <b>Note that the methods return null whenever an Image could not be loaded!</b>
 */
public class ImageLoader
implements IImageStreamLoader
{
  // static:
  private static final String IMAGE_PATH = "images";

  // members:
  private String m_path;
  /**
   * Holds decoded ImageData at natural size, keyed by the resolved path that was used to load it.
   * Scaling is applied per request, so one entry serves every size.
   */
  private Map m_imageDataCache = new Hashtable();
  private ClassLoader m_classloader = ImageLoader.class.getClassLoader();
  
  // implementation:
  /**
   * Set a new classloader.
   * The ClassLoader in the ImageLoader will be remaped and set to the
   * given value. The default value is the ClassLoader of the
   * ImageLoader implementation.
   */
  public void setClassLoader( ClassLoader classloader)
  {
    // set:
    if( classloader != null)
    {
      // A null class loader is ignored and the current one stays in place.
      m_classloader = classloader;
    }
  }


  /**
   * Creates a new ImageLoader object.
   *
   * @param   path  The platform independent absolute path to the images path/folder.
   */
  public ImageLoader( String path)
  {
    // prepare:
    m_path = path.replace( '.', '/');

    // A lone separator means the root, so m_path becomes empty and images resolve as
    // "images/<name>". The replace above has already turned dots into slashes, e.g.
    // "velsato.util" becomes "velsato/util".
    if( path.equals("\\")
     || path.equals("/"))
      m_path = "";
  }

  /**
   * Get an Image from the given filename.
   * <br>
   * <code>Image image2 = ImageLoader.getImage( "myIconX.gif");</code>
   *
   * @param name The image file name and extension with relative path.
   * @return  The image of the given image name, otherwise <code>null</code>.
   */
  public Image getImage( String name)
  {
    // Natural size with no fallback, so this returns null when loading fails.
    return getImage( name, -1,-1, false);
  }

  /**
   * Get an Image from the given filename with the desired scaled size.
   * <br>
   * <code>Image image2 = ImageLoader.getImage( "myIconX.gif", 80, 6);</code>
   *
   * @param name The name of the image file with relative extension and path.
   * @param height the height of the given Image, when -1 the default size is returned.
   * @param width the width of the given Image, when -1 the default size is returned.
   * @param fallback true to get a default image if loading fails, otherwise false
   * @return  An image object, otherwise <code>null</code>.
   */
  public Image getImage( String name, int width, int height, boolean fallback)
  {
    // image name defined?
	  if( name == null)
	  {
	    if( fallback)
	    {
	      return ImageFactory.createDefaultImage( width, height);
	    }
		  return null;
	  }

	  // load:
	  ImageData result;
    // Only ImageData is cached. Every call creates a new SWT Image, which the caller owns and must
    // dispose.
    if( (result = getImageData( name, width, height)) != null)
      return new Image( Display.getDefault(), result);

    // fall back:
    if( fallback)
    {
      return ImageFactory.createDefaultImage( width, height);
    }
    return null;
  }

  /**
   * Get an ImageData object from the given filename.
   * <br>
   * <code>ImageData imageData = ImageLoader.getImageData( "myIconX.gif");</code>
   *
   * @param image The name of the image file with relative extension and path.
   * @return  ImageData of the given image name, otherwise <code>null</code>.
   */
  public ImageData getImageData( String image)
  {
    return getImageData( image, -1, -1);
  }

  /**
   * Get an ImageData object from the given filename with the desired scaled size.
   * <br>
   * <code>ImageData imageData = ImageLoader.getImageData( "myIconX.gif", 80, 6);</code>
   *
   * @param image The name of the image file with relative extension and path.
   * @param width the width of the given Image, when -1 the default size is returned.
   * @param height the height of the given Image, when -1 the default size is returned.
   * @return  ImageData of the given image name, otherwise <code>null</code>.
   */
  public ImageData getImageData( String image, int width, int height)
  {
    // init:
	  InputStream imageStream = null;
	  // The name is first looked up under the "images" folder of this loader's path. E.g. m_path
	  // "velsato/util" with "a.gif" gives "velsato/util/images/a.gif"; the root loader gives
	  // "images/a.gif".
	  String usePath = null;
	  
	  // image/path defined?
	  if( m_path.length() == 0)
		usePath = IMAGE_PATH + "/" + image;
	  else
		usePath = m_path + "/" + IMAGE_PATH + "/" + image;

	  // chached?
    ImageData result;
	  // The cached data is returned as is, shared with the cache, only when width <= 0 and either
	  // height <= 0 or the sizes already match. A positive width always goes through scaledTo,
	  // which yields a new ImageData. Aspect ratio is not kept: cached 32x32 asked as (-1, 16)
	  // gives 32x16.
	  if( (result = (ImageData)m_imageDataCache.get( usePath)) != null)
    {
      // equal size?
      if( width <= 0
       && (height <= 0
        || (width == result.width
         && height == result.height)))
        return result;

      // scale:
      return result.scaledTo( ((width > 0) ? width : result.width), ((height > 0) ? height : result.height));
    }

	  // load directly?
	  if( (imageStream = m_classloader.getResourceAsStream( usePath)) == null)
	  {
		// If the resource is not under the images folder, the bare name is tried as given, first
		// as a file path relative to the working directory and then as a class path resource. Data
		// found this way is cached under the bare name.
		usePath = image;
    result = null;

      // has cache?
      if( (result = (ImageData)m_imageDataCache.get( usePath)) != null)
      {
        // equal size?
        if( width <= 0
         && (height <= 0
          || (width == result.width
           && height == result.height)))
          return result;

        // scale:
        return result.scaledTo( ((width > 0) ? width : result.width), ((height > 0) ? height : result.height));
      }

      try
      {
	      imageStream = new FileInputStream( usePath);
      }
      catch( FileNotFoundException e)
      {
        imageStream = m_classloader.getResourceAsStream( usePath);
      }
	  }

	  // load from parent?
    if( imageStream == null)
    {
      // no more parents?
      if( m_path.length() == 0)
        return null;

      // load from root:
	    String parent;
	    // The search moves up the folder tree one level at a time. A top-level folder has no
	    // parent, and "" hands the search to the root loader, whose empty path ends the recursion.
	    // E.g. "velsato/util" tries "velsato" next, then the root.
	    if( (parent = (new File( m_path)).getParent()) == null)
	      parent = "";
      // File.getParent uses the platform separator, so backslashes are turned back into '/' before
      // the factory lookup.
      if( parent != null)
        return ImageLoaderFactory.getImageLoader( parent.replace( '\\', '/')).getImageData( image, width, height);
      return null;
    }
	  

	  // print the inputstream to the Image:
	  try
	  {
	    Image resource;
	    // A null result means the stream could not be decoded. Nothing is cached and null is
	    // returned.
	    if( (resource = ImageFactory.getImageInternal( imageStream, 0)) == null)
	    {
	      return null;
	    }
	    // Image.getImageData returns a new copy on each call. The cache and the caller therefore
	    // get separate instances, and the SWT Image can be disposed at once.
	    m_imageDataCache.put( usePath, resource.getImageData());
	    result = resource.getImageData();
      resource.dispose();

      // equal size?
	    if( width <= 0
	     && (height <= 0 
	      || (width == result.width
	       && height == result.height)))
	      return result;

      // scale:
	    return result.scaledTo( ((width > 0) ? width : result.width), ((height > 0) ? height : result.height));
	  }
	  catch( Exception e)
	  {
	    // transferring to ImageData failed
	  }
	  // Decoding exceptions are swallowed and reported as null, like a missing image.
	  return null;
  }


  /**
   * Get an Image from the given filename with the desired scaled size.
   * <br>
   * <code>Image image2 = ImageLoader.getImage( "myIconX.gif", 80, 6);</code>
   *
   * @param image The name of the image file with relative extension and path.
   * @param width the width of the given Image, when -1 the default size is returned.
   * @param height the height of the given Image, when -1 the default size is returned.
   * @return  An image object, otherwise <code>null</code>.
   */
  public Image getImage( String image, int width, int height)
  {
		// Unlike getImageStream, the short form does not fall back to a default image.
		return getImage( image, width, height, false);
  }

  
  /**
   * Get an ImageStream from the given filename with the desired scaled size.
   * A default image stream is returned if the image could not be loaded.
   *
   * @param image The name of the image file with relative extension and path.
   * @param width the width of the given Image, when -1 the default size is returned.
   * @param height the height of the given Image, when -1 the default size is returned.
   * @return  An image stream.
   */
  public ImageStream getImageStream( String image, int width, int height)
  {
	  // Unlike getImage, the short form falls back to a default image, so it does not return null
	  // for a missing file.
	  return getImageStream( image, width, height, true);
  }

  /**
   * Get an ImageStream from the given filename with the desired scaled size.
   *
   * @param image The name of the image file with relative extension and path.
   * @param width the width of the given Image, when -1 the default size is returned.
   * @param height the height of the given Image, when -1 the default size is returned.
   * @param fallback true to get a default image if loading fails, otherwise false
   * @return  An image stream, otherwise <code>null</code>.
   */
  public ImageStream getImageStream( String image, int width, int height, boolean fallback)
  {
    // load:
    ImageData result;
    if( (result = getImageData( image, width, height)) != null)
    {
      // The encoding follows the lower-cased file extension, e.g. "Icon.PNG" gives "png". A name
      // without a dot passes the whole name as the format.
      return getImageStream( result, image, image.toLowerCase().substring( image.lastIndexOf( ".") + 1));
    }

    // fall back:
    if( fallback)
    {
      // The fallback stream carries raw "swt" pixel data, not an encoded file.
      Image temp = ImageFactory.createDefaultImage( width, height);
      result = temp.getImageData();
      temp.dispose();
      temp = null;
      return getImageStream( result, image, "swt");
    }
    
    return null;
  }

  /**
   * Get an default (empty) image stream.
   *
   * @param width The width of the object to set.
   * @param height The height of the object to set.
   * @return  The default image stream.
   */
  public ImageStream createDefaultImage( int width, int height)
  {
    // init:
    Image temp = ImageFactory.createDefaultImage( width, height);
    ImageData result = temp.getImageData();

    // clean up:
    temp.dispose();
    temp = null;

    // The stream is named from the size, e.g. "<default>16x16".
    return getImageStream( result, "<default>" + width + "x" + height, "swt");
  }


  /**
   * Get an input stream from the given filename.
   * <code>
   * InputStream inputStream = getInputStream( "myImage.png");
   * </code>
   *
   * @param name  The image filename with path information.
   * @return  The input stream of the given image name, otherwise <code>null</code>.
   */
  public InputStream getInputStream( String name)
  {
	// image/path defined?
	  InputStream imageStream = null;
	  // The lookup order matches getImageData, but nothing is cached and the bare name is tried
	  // only as a file. The caller owns the returned stream and must close it.
	  String usePath = null;
	  if( m_path.length() == 0)
		usePath = IMAGE_PATH + "/" + name;
	  else
		usePath = m_path + "/" + IMAGE_PATH + "/" + name;

	  // load directly? otherwise fall back!
	  if( (imageStream = m_classloader.getResourceAsStream( usePath)) == null)
	  {
		usePath = name;

		try
		{
		  imageStream = new FileInputStream( usePath);
		}
		catch( FileNotFoundException e)
		{}
	  }

	// load from parent?
    if( imageStream == null)
    {
      // no more parents?
      if( m_path.length() == 0)
        return null;

      // load from root:
	    String parent;
	    if( (parent = (new File( m_path)).getParent()) == null)
	      parent = "";
      if( parent != null)
        return ImageLoaderFactory.getImageLoader( parent.replace( '\\', '/')).getInputStream( name);
      return null;
    }
	    
	return imageStream;
  }


  
  
  /**
   * Get an ImageStream from the given filename.
   * <br>
   * <code>ImageStream imageStream = getImageStream( "myIconX.gif");</code>
   *
   * @param image The name of the image file with relative extension and path.
   * @return  ImageStream of the given image name.
   */
  public ImageStream getImageStream( String image)
  {
    return getImageStream( image, -1, -1);
  }


  /**
   * Get an ImagesStream from the given image data.
   * <br>
   * <code>ImageStream imageStream = getImageStream( imageData, "myIconX.gif", "gif");</code>
   *
   * @param data The source imageData for creating the stream.
   * @param name The name of the resulting stream.
   * @param format The format of the target stream.
   * @return  ImageStream of the given image name, otherwise <code>null</code>.
   */
  private static ImageStream getImageStream( ImageData data, String name, String format)
  {
    // prepare:
    if( data != null)
    {
      // init:
      int format2 = SWT.IMAGE_BMP;
      // Any format not listed is encoded as BMP. "swt" skips encoding and passes the raw pixel
      // bytes with their width, height and depth.
      if( format.equals( "gif"))
        format2 = SWT.IMAGE_GIF;
      else if( format.equals( "jpg"))
        format2 = SWT.IMAGE_JPEG;
      else if( format.equals( "png"))
        format2 = SWT.IMAGE_PNG;
      else if( format.equals( "ico"))
        format2 = SWT.IMAGE_ICO;
      else if( format.equals( "swt"))
        return new ImageStream( data.data, name, format, data.width, data.height, data.depth);

      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      org.eclipse.swt.graphics.ImageLoader loader = new org.eclipse.swt.graphics.ImageLoader();
      loader.data = new ImageData[]{ data};

      // save:
      try
      {
        // If the encoder for the chosen format throws or writes nothing (GIF of direct-colour
        // data), the same data is written again as BMP.
        loader.save( stream, format2);
        if( stream.size() == 0)
          loader.save( stream, SWT.IMAGE_BMP);
      }
      catch( Exception e)
      {
        // save as bmp:
        stream.reset();
        loader.save( stream, SWT.IMAGE_BMP);
      }

      // create stream:
      ImageStream iStream = new ImageStream( stream.toByteArray(), name, format, data.width, data.height, data.depth);
      try
      {
        stream.close();
      }
      catch( IOException e)
      {}
      stream = null;
      return iStream;
    }
    return null;
  }

	
  /**
   * Get an ImageDescriptor from the given image name.
   */
  public ImageDescriptor getImageDescriptor( String image)
  {
    final ImageData data;
    ImageDescriptor descriptor = null;

    // load data:
    if( image == null)
    {
      descriptor = ImageDescriptor.getMissingImageDescriptor();
    }
    else if( (data = getImageData( image)) == null)
    {
      descriptor = ImageDescriptor.getMissingImageDescriptor();
    }
    else
    {
      // The descriptor keeps the loaded data and returns that same instance on every call.
      descriptor = new ImageDescriptor()
      {
        @Override
        public final ImageData getImageData()
        {
          return data;
        }
      };
    }
    return descriptor;
  }

  /**
   * Get an ImageDescriptor from the given image name.
   */
  public ImageDescriptor getImageDescriptor( String image, int width, int height)
  {
    final ImageData data;
    ImageDescriptor descriptor = null;

    // load data:
    if( image == null)
    {
      descriptor = ImageDescriptor.getMissingImageDescriptor();
    }
    else if( (data = getImageData( image, width, height)) == null)
    {
      descriptor = ImageDescriptor.getMissingImageDescriptor();
    }
    else
    {
      descriptor = new ImageDescriptor()
      {
        @Override
        public final ImageData getImageData()
        {
          return data;
        }
      };
    }
    return descriptor;
  }

  /**
   * Get an Image from an ImageStream.
   * <code>Image image2 = ImageLoader.getImage( imageStream, -1, -1);</code>
   *
   * @param   stream The image stream.
   * @param   width The width of the object to set.
   * @param   height The height of the object to set.
   * @return  The image of the stream.
   */
  public Image getImage( ImageStream stream, int width, int height)
  {
	return ImageFactory.getImage( stream, width, height);
  }


  /**
   * Get an ImageDescriptor from an ImageStream.
   *
   * @param   stream The image stream.
   * @param   width The width of the object to set.
   * @param   height The height of the object to set.
   * @return  The image descriptor of the stream.
   */
  public ImageDescriptor getImageDescriptor( ImageStream stream, int width, int height)
  {
  	return ImageFactory.getImageDescriptor( stream, width, height);
  }


  /**
   * Returns an Image from an input stream.
   *
   * @param   inputStream  The image stream.
   * @param   width Defines the width to scale the image to.
   * @param   height Defines the height to scale the image to.
   * @param   valign The alignment passed to the ImageFactory.
   * @return  the image from the inputstream.
   */
  public Image getImage( InputStream inputStream, int width, int height, int valign)
  {
    return ImageFactory.getImage( inputStream, width, height, valign);
  }

  /**
   * Copies an image into the target image starting at x/y.
   *
   * @param   target The path and name of the destination (bigger) image.
   * @param   source The path and name of the image to be copied into (smaller) image.
   * @param   x Where to place the object into the targets x coordinate.
   * @param   y Where to place the object into the targets y coordinate.
   */
  public ImageStream copyInto( String target, String source, int x, int y)
  {
	  // get the descriptors:
	  ImageData targetData = getImageData( target);
	  ImageData sourceData = getImageData( source);
	  if( targetData == null || sourceData == null)
	    return null;

	  ImageData result = null;
	  // Both images are loaded at natural size first so their own dimensions can be passed on,
	  // which keeps either from being scaled. Position x/y is in target pixels.
	  ImageDescriptor descriptor = ImageFactory.copyInto( getImageDescriptor( target, targetData.width, targetData.height)
			  											, getImageDescriptor( source, sourceData.width, sourceData.height)
			  											, x, y);
	  result = descriptor.getImageData();

	  // The result is named by joining both names, e.g. "a.gif" and "b.gif" give "a.gifb.gif".
	  return getImageStream( result, target + source, "swt");
  }
}
