/*
 * Opens a library stored either as a directory or as a ".jar"/".zip" archive, and answers queries
 * about it through a container object. The kind of container is chosen by the path suffix.
 * Containers go into a static table keyed by the normalized path, so every Library that loads the
 * same path shares one container and its loaded content. Nearly every other method hands off to
 * m_container, which only load sets, so load must run first. Entries and entities can be looked up
 * by regular expression, and entity results can be returned as copies made by the container.
 */
package velsato.util.library;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.library.container.AbstractContainer;
import velsato.util.library.container.DirectoryContainer;
import velsato.util.library.container.ZipContainer;
import velsato.util.library.entry.Entry;

/** Repräsentiert eine Library, die entweder als Verzeichnis oder als File mit Suffix ".jar" bzw. ".zip" vorliegt.
 */
public class Library {

  /**
   * Static and shared by all Library instances. It maps the normalized path to a loaded container,
   * and a cached container keeps the Library that first created it as its owner.
   */
  private static Hashtable m_cachedContainers = new Hashtable();

  public AbstractContainer m_container;

  /** Lädt das Library-File (anhand des Dateipfades) unter dem Path <code>path</code>.
   * 
   * @param path File-Pfad
   * @throws LibraryException Falls die Datei nicht vorhanden ist
   */
  public void load(String path) throws LibraryException {
    // Normalizing the path before the cache lookup lets "libs\a" and "libs/a/" share one cache
    // key; only a single trailing slash is stripped.
    path = path.replace("\\", "/");
    if(path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    File file = new File(path);
    // Existence is checked before the cache, so a path that is still cached but whose file is gone
    // still throws.
    if(!file.exists()) {
      throw new LibraryException("Library " + path + " does not exists.");
    }
    // On a cache hit loadContent is skipped and the existing content is reused as it stands.
    m_container = (AbstractContainer)m_cachedContainers.get(path);
    if(m_container == null) {
      // The suffix test is case-sensitive, so "lib.JAR" is opened as a DirectoryContainer.
      if(path.endsWith(".jar") || path.endsWith(".zip"))
        m_container = new ZipContainer(this, path);
      else
        m_container = new DirectoryContainer(this, path);
      if(m_container != null) {
        // Content is loaded before the container is cached, so a loadContent failure leaves
        // nothing in the table.
        m_container.loadContent();
        m_cachedContainers.put(path, m_container);
      }
    }

  }

  public void update() throws LibraryException {
    // Reloads the content into the same container, and the cache entry stays in place.
    m_container.disconnect();
    m_container.loadContent();
  }

  public void disconnect() throws LibraryException {
    // Removing the cache entry first means the next load of this path builds and loads a new
    // container.
    m_cachedContainers.remove(m_container.getPath());
    m_container.disconnect();
  }

  public AbstractContainer getContainer() {
    return m_container;
  }

  public String getPath() {
    return m_container.getPath();
  }

  public void setId(String id) throws LibraryException {
    m_container.setId(id);
  }

  public String getId() {
    // Falls back to the container name when no id has been set.
    if(m_container.getId() == null)
      return m_container.getName();
    else
      return m_container.getId();
  }

  public void setName(String name) throws LibraryException {
    m_container.setName(name);
  }

  public String getName() {
    return m_container.getName();
  }

  public void setIcon(String icon) throws LibraryException {
    m_container.setIcon(icon);
  }

  public String getIcon() {
    return m_container.getIcon();
  }

  public ImageStream getIconImageStream() {
    return m_container.getIconImageStream();
  }

  public ArrayList getEntryList() {
    return m_container.getEntryList();
  }

  public void setDescription(Description description) {
    m_container.setDescription(description);
  }

  public Description getDescription() {
    return m_container.getDescription();
  }

  public ArrayList getEntriesByPathPattern(String pattern) {
    ArrayList list = new ArrayList();
    // A null pattern gives null, not an empty list; getEntryByPathPattern handles both cases.
    if(pattern == null) {
      return null;
    }
    // Backslashes in the pattern also become slashes, so a regex escape such as "\." arrives as
    // "/.".
    pattern = pattern.replace("\\", "/");
    ArrayList entries = getEntryList();
    for(int i = 0; i < entries.size(); i++) {
      Entry entry = (Entry)entries.get(i);
      String path = entry.getPath();
      // String.matches needs the whole path to match: "img/.*" matches "img/a.png" but not
      // "lib/img/a.png".
      if(path.matches(pattern)) {
        list.add(entry);
      }
    }
    return list;
  }

  public Entry getEntryByPathPattern(String pattern) {
    ArrayList entries = getEntriesByPathPattern(pattern);
    if(entries == null || entries.isEmpty()) {
      return null;
    }
    return (Entry)entries.get(0);
  }

  public ArrayList getEntriesByNamePattern(String pattern) {
    ArrayList list = new ArrayList();
    ArrayList entries = getEntryList();
    for(int i = 0; i < entries.size(); i++) {
      Entry entry = (Entry)entries.get(i);
      String name = entry.getName();
      // An entry with a null name matches only a null pattern; a null pattern matches no named
      // entry.
      if(name == null && name == pattern) {
        list.add(entry);
      } else if(pattern != null && name != null && name.matches(pattern)) {
        list.add(entry);
      }
    }
    return list;
  }

  public Entry getEntryByNamePattern(String pattern) {
    ArrayList entries = getEntriesByNamePattern(pattern);
    // The list is never null here, unlike in getEntryByPathPattern.
    if(entries.isEmpty()) {
      return null;
    }
    return (Entry)entries.get(0);
  }

  public Entry createLocalEntry(String path) throws LibraryException {
    return createLocalEntry(path, "");
  }

  public Entry createLocalEntry(String path, String extension)
      throws LibraryException {
    path = path.replace("\\", "/");
    if(!"".equals(extension)) {
      // nur ein Punkt im Dateinamen (nach dem letzten Slash) zaehlt, deshalb die Abfrage gegen den Slash
      int pos = path.lastIndexOf(".");
      // Example: "a/b.txt" with "q" becomes "a/b.q", while "dir.v1/file" keeps its dot (3 is less
      // than 6) and becomes "dir.v1/file.q".
      if(pos > path.lastIndexOf("/")) {
        path = path.substring(0, pos);
      }
      path += "." + extension;
    }
    if(path.startsWith("/")) {
      // fuehrenden Slash entfernen, im Container wird "/path.q" so repraesentiert: "path.q"
      path = path.substring(1);
    }
    return m_container.createLocalEntry(path);
  }

  public boolean exists() {
    return m_container.exists();
  }

  public void setEditableFlag(boolean b) {
    m_container.setEditableFlag(b);
  }

  /** Fügt alle lokalen Entries der entsprechenden Library hinzu (s. createLocalEntry(..)).
   * 
   * @throws LibraryException */
  public ArrayList addAllLocalEntries() throws LibraryException {
    return m_container.addAllLocalEntries();
  }

  public Entry addExternEntry(String path, int type)
      throws LibraryException {
    path = path.replace("\\", "/");
    return m_container.addExternEntry(path, type);
  }

  public void deleteEntry(Entry entry) throws LibraryException {
    // By default the backing file or object is deleted together with the entry.
    deleteEntry(entry, true);
  }

  public void deleteEntry(Entry entry, boolean deleteIoObject)
      throws LibraryException {
    m_container.removeEntry(entry, deleteIoObject);
  }

  public IEntity getEntityByEntry(Entry entry) {
    return m_container.getEntityByEntry(entry);
  }

  public ArrayList getEntityList(boolean createCopy) {
    // Each copy comes from the container, in the same order as the originals; without createCopy
    // the caller gets the container's own list.
    if(createCopy) {
      ArrayList copies = new ArrayList();
      ArrayList originals = m_container.getEntityList();
      Iterator iterator = originals.iterator();
      while(iterator.hasNext()) {
        IEntity original = (IEntity)iterator.next();
        IEntity copy = m_container.internal_createNewInstanceFromEntity(original);
        copies.add(copy);
      }
      return copies;
    } else {
      return m_container.getEntityList();
    }
  }

  public ArrayList getEntityListByFilter(IEntityFilter filter,
      boolean createCopy) {
    ArrayList copies = new ArrayList();
    // Filtering runs over the originals, so only accepted entities are copied; filter must not be
    // null.
    ArrayList originals = getEntityList(false);
    Iterator iterator = originals.iterator();
    while(iterator.hasNext()) {
      IEntity original = (IEntity)iterator.next();
      if(filter.accept(original)) {
        if(createCopy) {
          IEntity copy = m_container.internal_createNewInstanceFromEntity(original);
          copies.add(copy);
        } else {
          copies.add(original);
        }
      }
    }
    return copies;
  }

  public ArrayList getEntitiesByNamePattern(String pattern, boolean createCopy) {
    ArrayList list = new ArrayList();
    ArrayList entities = getEntityList(false);
    for(int i = 0; i < entities.size(); i++) {
      IEntity entity = (IEntity)entities.get(i);
      String name = entity.getName();
      // Same null rule as for entries: an unnamed entity is returned only for a null pattern.
      if(name == null && pattern == null) {
        if(createCopy) {
          entity = m_container.internal_createNewInstanceFromEntity(entity);
        }
        list.add(entity);
      } else if(pattern != null && name != null && name.matches(pattern)) {
        if(createCopy) {
          entity = m_container.internal_createNewInstanceFromEntity(entity);
        }
        list.add(entity);
      }
    }
    return list;
  }

  public IEntity getEntityByNamePattern(String pattern, boolean createCopy) {
    // Searches without copying, then copies only the first match when asked.
    ArrayList entities = getEntitiesByNamePattern(pattern, false);
    if(entities.isEmpty()) {
      return null;
    }
    IEntity entity = (IEntity)entities.get(0);
    if(createCopy) {
      entity = m_container.internal_createNewInstanceFromEntity(entity);
    }
    return entity;
  }

  @Override
  public String toString() {
    return getName() + " (" + getPath() + ")";
  }

}
