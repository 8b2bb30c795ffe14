package velsato.tools.MelodyEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class administrates all classpath objects in the filesystem. It is used
 * to load content of a directory or a jar file.
 */
public final class ClassPathManager {

  /**
   * Cache of the opened libraries, keyed by their path.
   */
  private static Hashtable cache = new Hashtable();

  /**
   * Contains the currently selected library object. It is populated by a jar
   * library or a folder library.
   */
  public LibraryBase current;

  /**
   * Opens a certain library at the given path which may either be a jar or zip
   * file or a directory.
   *
   * @param path the path to open
   * @throws EditException if the path does not exist
   */
  public final void open(String path) throws EditException {
    // Separators are normalized to '/' and one trailing slash is dropped, so "C:\lib\" and
    // "C:/lib" share the cache key "C:/lib".
    path = path.replace("\\", "/");
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }

    // Existence is checked on every call, even when the path is already cached.
    File libPath = new File(path);
    if (!libPath.exists()) {
      throw new EditException("Library " + path + " does not exists.");
    }

    // LOAD THE LIBRARY
    current = (LibraryBase)cache.get(path);
    // The cache is static and shared by all managers, so a path is loaded once and later opens
    // reuse that instance without reloading.
    if (current == null) {
        // Only the extension picks the kind, and the match is case-sensitive: "x.JAR" opens as a
        // folder.
        if (path.endsWith(".jar") || path.endsWith(".zip")) {
            current = new JarLibrary(this, path);
          } else {
            current = new FolderLibrary(this, path);
          }

        // The library goes into the cache before load() runs.
        if (current != null) {
            cache.put(path, current);
            current.load();
          }
          }
  }

  /**
   * Returns the name of this <tt>ClassPathManager</tt>.
   *
   * @return the name
   */
  public final String getName() {
    // Getters need a successful open() first, because current is null until then.
    return current.name;
  }

  /**
   * Returns the root name of this <tt>ClassPathManager</tt>. If no root name
   * is set, the path is returned.
   *
   * @return the root name
   */
  public final String getRootName() {
    return current.rootName == null ? current.path :
      current.rootName;
  }

  /**
   * Returns the path stored in this <tt>ClassPathManager</tt>.
   *
   * @return the path
   */
  public final String getPath() {
    return current.path;
  }

  /**
   * Returns a flag to show if a <tt>main(String[])</tt> is available in this
   * <tt>ClassPathManager</tt>.
   *
   * @return <tt>true</tt> if there is a main method
   */
  public final boolean hasMainMethod() {
    return current.hasMainMethod();
  }

  /**
   * Returns all entries of the current library.
   *
   * @param resolve flag to get the resolved entries rather than the plain
   *            <tt>ValueHolder</tt> objects
   * @return all entries of this library
   */
  private ArrayList getEntries(boolean resolve) {
    // Resolving builds a new list. Without it, the library's own list is returned, so changes to
    // it reach the library.
    if (resolve) {
      ArrayList r = new ArrayList();
      for (Iterator i = current.entries.iterator(); i.hasNext();) {
        ValueHolder entry = (ValueHolder)i.next();
        r.add(current.resolve(entry));
      }
      return r;
    } else {
      return current.entries;
    }
  }

  /**
   * Returns all entries of a library which match the given <tt>Filter</tt>.
   *
   * @param filter the <tt>Filter</tt> to use
   * @param resolve flag to get the resolved entries rather than the plain
   *            <tt>ValueHolder</tt> objects
   * @return all entries matching the filter set
   */
  public final ArrayList filterEntries(Filter filter, boolean resolve) {
    ArrayList r = new ArrayList();
    // The filter always sees unresolved ValueHolder entries; only accepted ones are resolved.
    for (Iterator i = getEntries(false).iterator(); i.hasNext();) {
      ValueHolder entry = (ValueHolder)i.next();
      if (filter.accept(entry)) {
        if (resolve) {
          r.add(current.resolve(entry));
        } else {
          r.add(entry);
        }
      }
    }
    return r;
  }

  /**
   * Returns this <tt>ClassPathManager</tt> as a string.
   *
   * @return this as string
   */
  @Override
  public final String toString() {
    return getPath() + " (" + getName() + ")";
  }

}
