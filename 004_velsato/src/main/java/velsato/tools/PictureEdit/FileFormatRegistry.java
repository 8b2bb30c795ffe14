/*
 * Keeps a process-wide registry of content formats, merging formats read from the edition store at
 * class load with formats read from user preferences. loadFormats builds the merged list and an
 * extension-to-format map on first use and caches both; every lookup goes through it. reload
 * clears the cache, so the next lookup rebuilds both. A preference entry whose key matches an
 * internal format takes that format out of the merge and passes it to the new format's
 * constructor, so each internal format appears at most once. The name, title, file, path and
 * resource lookups throw EditorException when nothing matches.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.editor.IEditorReference;
import velsato.util.properties.IProperties;

/**
 * This registry manages a list of file formats based on several 
 * properties loaded from persistent file formats or the preference
 * storage; notice that changes to the preferences aren't reaching
 * the formats list until reload. */
public final class FileFormatRegistry
{
  /**
   * Internal formats, loaded once in the static initializer; loadFormats works on a copy, so this
   * list stays intact across reloads.
   */
  private static final List formats;
  /**
   * Merged list built by loadFormats; null means the next lookup must rebuild it.
   */
  private static List cachedFormats;
  /**
   * Maps an extension (the text after the last dot) to a format; it is rebuilt together with
   * cachedFormats, so it is only valid after loadFormats has run.
   */
  private static HashMap formatsByExtension;

  static
  {
    EditionProperties contentFormatStore;
    String[] keys;

    contentFormatStore = new EditionProperties("util/fileformat");
    keys = contentFormatStore.getChildrenNames();
    formats = new ArrayList();
    formats.clear();
    for (int i = 0; i < keys.length; i++)
    {
      ContentFormat cf;
      
      // Each child key of the edition store yields one format, built with a null second argument
      // and true, whereas preference-built formats pass a matching internal format and false.
      cf = new ContentFormat(contentFormatStore.getProperties(keys[i]), null, true);
      formats.add(cf);
      cachedFormats = null;
    }
  }
  /**
   * Returns a list with the content format associated with the editor reference. */
  public static List formatsFor(IEditorReference editor)
  {
    List input;
    List selected;
    ContentFormat format;

    // The cache is built even when the editor is null, because loading comes before the null
    // check.
    input = loadFormats();
    selected = new ArrayList();
    if (editor == null)
    {
      return selected;
    }
    for (Iterator i = input.iterator(); i.hasNext();)
    {
      format = (ContentFormat)i.next();
      // Keeps only formats whose domain equals the editor's, in cached-list order: preference
      // formats first, then the remaining internal ones.
      if (editor.getDomain().equals(format.getDomain()))
      {
        selected.add(format);
      }
    }
    return selected;
  }
  /**
   * Loads the list of formats from the preferences and the internal list;
   * the result is cached until reload is called. */
  private static List loadFormats()
  {
    List internalList;
    ContentFormat format;
    IProperties preferences;
    String[] keys;
    IProperties formatProperties;

    if (cachedFormats == null)
    {
      cachedFormats = new ArrayList();
      formatsByExtension = new HashMap();
      preferences = new PreferencesProperties("velsato/util/fileformat");
      keys = preferences.getChildrenNames();
      cachedFormats.clear();
      // Works on a copy so that takeMatching can remove entries without altering the static
      // formats list.
      internalList = new ArrayList(formats);
      for (int i = 0; i < keys.length; i++)
      {
        formatProperties = preferences.getProperties(keys[i]);
        // takeMatching removes the internal format with this key from the copy, so the second loop
        // won't append it again; it returns null when there is none.
        format = new ContentFormat(formatProperties, takeMatching(internalList, keys[i]), false);
        // A preference entry lacking a handler, extension or editor class is deleted from the
        // preference store and left out, and any internal format it took is dropped from this
        // build as well.
        if (format.handler == null || format.extension == null || format.getEditorClass() == null)
        {
          formatProperties.remove();
        }
        else
        {
          cachedFormats.add(format);
          // Put unconditionally, so a later preference format with the same extension replaces an
          // earlier one.
          formatsByExtension.put(format.extension, format);
        }
      }
      for (int i = 0; i < internalList.size(); i++)
      {
        format = (ContentFormat)internalList.get(i);
        cachedFormats.add(format);
        // Internal formats only fill extensions that no preference format has claimed; for
        // example, a preference "png" format hides an internal "png" one from the extension
        // lookups, though both stay in the list.
        if (formatsByExtension.get(format.extension) == null)
        {
          formatsByExtension.put(format.extension, format);
        }
      }
    }
    // Returns the cached list itself, so callers iterate the shared list.
    return cachedFormats;
  }
  /** Resets the given content format and clears the cached list. */
  public static void reload(ContentFormat format)
  {
    // Only the given format is reset; the merged list and the extension map are rebuilt by the
    // next lookup.
    format.reset();
    cachedFormats = null;
  }
  /** Searches for a format by its name. */
  public static ContentFormat findByName(String name) throws EditorException
  {
    List input;

    input = loadFormats();
    for (Iterator i = input.iterator(); i.hasNext();)
    {
      ContentFormat format = (ContentFormat)i.next();
      if (name.equals(format.getName()))
      {
        return format;
      }
    }
    throw new EditorException();
  }
  /** Searches for a format by its title. */
  public static ContentFormat findByTitle(String title) throws EditorException
  {
    List input;

    input = loadFormats();
    for (Iterator i = input.iterator(); i.hasNext();)
    {
      ContentFormat format = (ContentFormat)i.next();
      if (title.equals(format.getTitle()))
      {
        return format;
      }
    }
    throw new EditorException();
  }
  public static ContentFormat findByFile(File file) throws EditorException
  {
    String name;
    int index;
        
    // With no dot, lastIndexOf gives -1 and substring(0) keeps the whole name, so "README" is
    // looked up as "README" and "a.tar.gz" as "gz".
    index = file.getName().lastIndexOf(".");
    name = file.getName().substring(index + 1);
    // Called to build formatsByExtension, which the next line reads directly.
    loadFormats();
    ContentFormat format = (ContentFormat)formatsByExtension.get(name);

    if (format == null)
    {
      throw new EditorException();
    }
    return format;
  }
  public static ContentFormat findByPath(String name) throws EditorException
  {
    String name1;
    int index;
        
    name1 = name;
    index = name.lastIndexOf(".");
    // Gives the same result as findByFile when there is no dot; the guard just makes the
    // whole-name case explicit.
    if (index >= 0)
    {
      name1 = name.substring(index + 1);
    }
    loadFormats();
    ContentFormat format = (ContentFormat)formatsByExtension.get(name1);

    if (format != null)
    {
      return format;
    }
    throw new EditorException();
  }
  public static ContentFormat findByResource(SpecEntry file) throws EditorException
  {
    String name;
    int index;
        
    // The path is treated like a file name, so "img/a.png" becomes "png" and a path with no dot is
    // looked up whole.
    name = file.path;
    index = name.lastIndexOf(".");
    name = file.path.substring(index + 1);
    loadFormats();
    ContentFormat format = (ContentFormat)formatsByExtension.get(name);

    if (format != null)
    {
      return format;
    }
    throw new EditorException();
  }
  private static final ContentFormat takeMatching(List list, String key)
  {
    ContentFormat format;
    
    for (Iterator i = list.iterator(); i.hasNext();)
    {
      format = (ContentFormat)i.next();
      // Removes the match through the iterator, which keeps the list consistent, and returns the
      // first hit.
      if (key.equals(format.getKey()))
      {
        i.remove();
        return format;
      }
    }
    return null;
  }
}
