package velsato.util.resource;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * A caching image loader
 */
 public class CachedImageLoader
{
  /**
   * A cached image with its users.
   */
  private static class CachedObject
  {
    // members:
    public String m_id;
    /**
     * Set to null once the last user leaves and the image is disposed. The entry is then dropped
     * from the cache.
     */
    public Image m_image;
    /**
     * Users are compared with equals/hashCode, so the same user object counts once however often
     * it asks.
     */
    public Set m_users = new HashSet();

    public CachedObject( String id, Image image)
    {
      m_id = id;
      m_image = image;
    }

    /** Get the image. */
    public Image getImage()
    {
      return m_image;
    }

    /** Add a user. */
    public void addUser( Object user)
    {
      if( !m_users.contains( user))
      {
        m_users.add( user);
      }
    }

    /** Remove an user. */
    public void removeUser( Object user)
    {
      m_users.remove( user);

      // last usage?
      if( m_users.isEmpty())
      {
        // The image is shared by every user of this key, so it may only be disposed when nobody
        // holds it any more.
        m_image.dispose();
        m_image = null;
      }
    }
  }

  // members:
  private Object m_user;
  private ImageLoader m_parent;
  /**
   * Static, so all CachedImageLoader instances share it. It maps a parent ImageLoader to a map
   * from cache key to CachedObject. The factory hands out one ImageLoader per path, so loaders for
   * the same path share one image cache.
   */
  private static HashMap m_globalCache = new HashMap();


  /**
   * Creates a new ImageLoader object.
   *
   * @param   user  The object using the image cache.
   * @param   parent  The parent ImageLoader, used internaly.
   */
  public CachedImageLoader( Object user, ImageLoader parent)
  {
    // init:
    if( user == null)
      throw new NullPointerException( "No user object specified!");
    // Both are required because the parent is the cache key in m_globalCache and m_user is the
    // claim recorded on every image.
    if( parent == null)
      throw new NullPointerException( "No ImageLoader object specified!");

    // prepare:
    m_user = user;
    m_parent = parent;
  }


  /**
   * Creates a new CachedImageLoader object.
   * 
   * @param   user  The object using the image cache.
   * @param   path  The platform independent absolute path to the images path/folder.
   */
  public CachedImageLoader( Object user, String path)
  {
    // init:
    if( user == null)
      throw new NullPointerException( "No user object specified!");
    // The factory returns the loader cached for this path, so this instance shares its cache with
    // others on the same path.
    if( path == null)
      throw new NullPointerException( "No ImageLoader path specified!");

    // prepare:
    m_user = user;
    m_parent = ImageLoaderFactory.getImageLoader( path);
  }



  /**
   * Gets the requested image marked with the users claim on it.
   *
   * @param   image The name of the image to get.
   * @return  The image of the specified image name, otherwise <code>null</code>.
   */
  public Image getImage( String image)
  {
    // -1 keeps the natural image size. The cache key for "icon.gif" is then "icon.gif?-1*-1".
    return getImage( image, -1, -1);
  }

  /**
   * Gets the requested image marked with the users claim on it.
   *
   * @param   image The name of the image to get.
   * @param   width The width of the object to set.
   * @param   height The height of the object to set.
   * @return  The image of the specified image name, otherwise <code>null</code>. 
   */
  public Image getImage( String image, int width, int height)
  {
    // init:
    String cacheKey = image + "?" + width + "*" + height;
    
    // has cache?
    HashMap cache = (HashMap)m_globalCache.get( m_parent);
    // Images handed out are shared with other users of the same parent and key. They are released
    // through dispose() rather than disposed directly.
    Image resource = null;
    CachedObject cachedObject = null;
    if( cache != null 
     && cache.containsKey( cacheKey))
    {
      cachedObject = ((CachedObject)cache.get( cacheKey));
      resource = cachedObject.getImage();
  
      // found?
      if( resource != null
       && !resource.isDisposed())
      {
        cachedObject.addUser( m_user);
        return resource;
      }
    }
    // A released or disposed cached image must not be returned. If the reload below fails, the
    // result is null.
    resource = null;

    // load the image:
    final Image image1 = m_parent.getImage( image, width, height, true);
    // The load asks for the default-image fallback, so an unreadable name is cached as a default
    // image under its key.
    if( image1 != null)
    {
      if( cache == null)
      {
        cache = new HashMap();
        m_globalCache.put( m_parent, cache);
      }
      
      if( cachedObject == null)
      {
        cachedObject = new CachedObject( cacheKey, image1);
      }
      else
      {
        // The existing CachedObject is reused so users already registered on this key keep their
        // claim.
        cachedObject.m_image = image1;
      }
      cachedObject.addUser( m_user);

      cache.put( cacheKey, cachedObject);
      resource = image1;
      return resource;
    }
    return resource;
  }
  

  /**
   * Disposes this CachedImageLoader instance and removes all user references.
   * Images no longer used by any user are disposed.
   */
  public void dispose()
  {
    // has cache?
    HashMap cache;
    // Only this user is removed from each image. Entries nobody uses any more are dropped, and the
    // per-parent cache is removed once it is empty.
    if( (cache = (HashMap)m_globalCache.get( m_parent)) != null)
    {
      Collection values = cache.values();
      Iterator iter = values.iterator();
      while( iter.hasNext())
      {
        CachedObject cachedObject = (CachedObject)iter.next();
        cachedObject.removeUser( m_user);
        if( cachedObject.m_users.isEmpty())
          iter.remove();
      }
      if( cache.isEmpty())
        m_globalCache.remove( m_parent);
    }
  }
}
