package velsato.tools.PictureEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

/**
 * Source of library entries, located by URL or file path.
 */
public abstract class ContentSource {

  /**
   * Image loader
   */
  public static final IImageStreamLoader imageLoader =
      ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.library");

  /**
   * Entries that were loaded
   */
  public ArrayList entries = new ArrayList();

  /**
   * Manager owning this source
   */
  public LibraryManager source;

  /**
   * Location (URL or file path) of this source
   */
  public String location;

  /**
   * File name of the location
   */
  public String fileName;

  /**
   * The label of this source
   */
  public String label;

  /**
   * Value holders by entry
   */
  public Hashtable itemCache = new Hashtable();

  /**
   * The path of the icon image
   */
  public String imagePath;

  /**
   * Value holders created for the entries
   */
  public ArrayList loadedItems = new ArrayList();

  /**
   * Modified flag
   */
  public boolean modified;

  /**
   * Read-only flag
   */
  public boolean readOnly;

  /**
   * Set only while runUpdate runs doUpdate. While set, requestUpdate and runUpdate return at once,
   * so an update triggered from inside doUpdate does not start another.
   */
  private boolean updating;

  /**
   * Constructs a new source for the given location
   */
  public ContentSource(LibraryManager source, String location)
      throws PictureException {
    this.location = location;
    // The location may be a URL or a plain path. For a URL, fileName is the last element of its
    // path, e.g. "file:/lib/pins.xml" gives "pins.xml".
    try {
      URL url = new URL(location);
      File file = new File(url.getFile());
      fileName = file.getName();
    } catch (MalformedURLException ex) {
      // Since we allow files too we must be prepared to handle
      // such situations.
      File file = new File(location);
      fileName = file.getName();
    }
    this.source = source;
  }

  /**
   * Returns the cached value holder or creates it if doesn't exist.
   */
  public final ValueHolder getItem(SpecEntry model) {
    // A null from createItem is not cached, so a later call tries the conversion again.
    ValueHolder item = (ValueHolder)itemCache.get(model );
    if (item == null){
      item = createItem(model);
      if (item != null){
        loadedItems.add(item);
        itemCache.put(model, item);
        item.setModel(model);
      }
    }
    return item;
  }

  /**
   * Creates a value holder for the entry using the converter of its domain.
   */
  public static ValueHolder createItem(SpecEntry model) {
    FileContent content = new FileContent(model);
    // Returns null when no converter is registered for the content's domain.
    Converter converter = FactoryRegistry.findConverter( content.getDomain() );
    if( converter != null ) return converter.convert( content );
    return null;
  }

  /**
   * Recreates a value holder for the entry of the given one,
   * or returns the given one if that is not possible.
   */
  public final ValueHolder resolveItem(ValueHolder rootItem) {
    SpecEntry rootModel = rootItem.getModel();
    ValueHolder item = null;
    // The new holder is not put into itemCache or loadedItems; the cached one stays as it was.
    if (rootModel != null) item = createItem(rootModel );
    if (item == null) item = rootItem;
    else item.setModel(rootModel);
    return item;
  }

  /**
   * Loads the data of the entry and recreates its value holder.
   */
  public final void loadEntry(SpecEntry model) throws PictureException {
    EntryData dp = null;
    // kind 0 is stored in this source, 1 is a file and 2 is a URL; any other kind is rejected.
    switch (model.kind) {
      case 1: // file
        String path = model.path;
        dp = new FileDataSource(path);
        if (!dp.exists()) {
          throw new PictureException("File don't exist: " + path);
        }
        break;
      case 2: // URL
        path = model.path;
        URL url = null;
        try {
          url = new URL(path);
        }
        catch (MalformedURLException e) {
          throw new PictureException("Can't read URL: " + path);
        }
        try {
          InputStream urlInput = url.openStream();
          File temp = null;
          try {
            // The URL's content is copied to a temporary file, deleted when the JVM exits, so the
            // entry is read from a local file.
            temp = File.createTempFile("JFileFromURL", ".jtmp");
            temp.deleteOnExit();
            FileOutputStream os = new FileOutputStream(temp);
            try {
              // The buffer only limits the size of one read; content of any length is copied in
              // several passes.
              byte[] buffer = new byte[0xffff];
              int count;
              while ((count = urlInput.read(buffer)) != -1) {
                os.write(buffer, 0, count);
              }
            } finally {
              os.close();
            }
          } finally {
            urlInput.close();
          }
          dp = new FileDataSource(temp);
          if (!dp.exists()) {
            throw new PictureException("Can't create tempfile: " +
                                   temp.getAbsolutePath());
          }
        }
        catch (IOException e) {
          throw new PictureException("Can't read URL: " + path);
        }
        break;
      case 0: // stored inside this source
        dp = openEntry(model);
        break;
      default:
        throw new PictureException("Can't read unspecified entry:" + model.path);
    }
    // Storage is set before the update and before the holder is recreated, so both see the new
    // data.
    model.storage = dp;
    // Loading the same entry again does not add it twice.
    if (!entries.contains(model)) entries.add(model);
    requestUpdate();
    // The old holder is dropped so that getItem builds a fresh one from the new storage.
    ValueHolder vh = (ValueHolder)itemCache.get(model);
    if (vh != null) {
      loadedItems.remove(vh);
      itemCache.remove(model);
    }
    getItem( model );
  }

  /**
   * Opens an entry stored inside this source.
   */
  public abstract EntryData openEntry(SpecEntry model)
      throws PictureException;

  /**
   * Clears all entries.
   */
  public final void clearEntries() {
    // Only the entry list is cleared; itemCache and loadedItems keep their holders.
    entries.clear();
  }

  /**
   * Sets the label of this source.
   */
  public final void setLabel(String label) throws PictureException {
    this.label = label;
    requestUpdate();
  }

  /**
   * Sets the file name of this source.
   */
  public final void setFileName(String fileName) throws PictureException {
    this.fileName = fileName;
    requestUpdate();
  }

  /**
   * Sets the path of the icon image.
   */
  public final void setImagePath(String imagePath) throws PictureException {
    this.imagePath = imagePath;
    // A failed probe is ignored, so an image path that cannot be loaded is still stored.
    probeImage(this.imagePath);
    requestUpdate();
  }

  /**
   * Tries to load the image, ignoring any failure.
   */
  public final void probeImage(String path){
    try {
      imageLoader.getImageStream(path);
    } catch (Exception ex) {}
  }

  /**
   * Calls refresh, not doUpdate, and does nothing while runUpdate is in progress.
   */
  public final void requestUpdate() throws PictureException {
    if (updating) return;
    refresh();
  }

  public abstract void doUpdate() throws PictureException;

  public abstract void refresh() throws PictureException;

  /**
   * Runs doUpdate unless an update is already running.
   */
  public final void runUpdate() throws PictureException {
    if (updating) return;
    updating = true;
    try {
      doUpdate();
    } finally {
      updating = false;
    }
  }

  /**
   * @return true if this source may not be changed.
   */
  public boolean isReadOnly() {
    return readOnly;
  }

}
