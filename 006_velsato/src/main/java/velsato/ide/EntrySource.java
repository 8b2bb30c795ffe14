package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Mandatory entry source for classes
 */
public abstract class EntrySource {
  /** information flags */
  public int flags = 0;
  /** contributor owning this element */
  public ProjectLoader container = null;
  /** map with all classes of this element as {@link ArchiveEntry} */
  public HashMap classesByName = new HashMap();
  /** reference to linker configuration */
  public ClassesPool linkerConfig = null;
  /** map containing any information on the methods, classes and fields of this element */
  public HashMap linkerInfos = new HashMap();

  /**
   * Create a new element
   * 
   * @param archive linker configuration
   * @param flags options
   */
  public EntrySource(ClassesPool archive, int flags) {
    // Fails at once on null, because both container and linkerConfig are taken from the archive.
    if(archive==null) {
      throw new NullPointerException();
    }
    container = archive.resolver;
    this.linkerConfig = archive;
    this.flags = flags;
  }

  /**
   * Loads the linker information for this entry source
   */
  public final void loadLinkerInfos() {
    // Linker info is read only when the option bit with value 4 is set. Otherwise linkerInfos
    // stays as it is.
    if( ( linkerConfig.options & 4)==0) return; // ignore if linkerinfo disabled
    ResourceFile entry = this.readResource("META-INF/linkerinfos.jcxml");
    if(null == entry) {
      return; // linkerinfofile not present!
    }
    ByteArrayInputStream stream = new ByteArrayInputStream(entry.content);
    ItemList infoFile = null;
    // Any read failure returns silently and leaves the map unchanged. Skipping close on that path
    // leaves nothing open, since closing a ByteArrayInputStream has no effect.
    try {
      infoFile = LinkerInfoReader.read(stream);
      stream.close();
    } catch(Exception e) {
      return;
    }
    // Keys map a class name to its parent, and "class.name+descriptor" to the method or field
    // info. For example, class a.B with method m and ()V gives "a.B.m()V". Null values are
    // skipped, and later duplicates overwrite earlier ones.
    for(Iterator it = infoFile.items.iterator(); it.hasNext();) {
      ClassDescriptor cls = ((ClassDescriptor) it.next());
      if(null != cls.theClass) {
        this.linkerInfos.put(cls.name, cls.theClass); // add id to class's fqn
      }
      for(Iterator mit = cls.methods.iterator(); mit.hasNext();) {
        NameDescriptor m = (NameDescriptor) mit.next();
        if(null != m.extra)
          this.linkerInfos.put(cls.name+'.'+m.name+m.descriptor, m.extra);
      }
      for(Iterator fit = cls.fields.iterator(); fit.hasNext();) {
        NameDescriptor f = (NameDescriptor) fit.next();
        if(null != f.extra)
          this.linkerInfos.put(cls.name+'.'+f.name+f.descriptor, f.extra);
      }
    }
  }

  /**
   * Get the class with a certain name
   * 
   * @param className name of this class
   * @return class or <code>null</code> in case there is no class with this name 
   */
  public final JavaClassFile getClassByName(String className) {
    return (JavaClassFile) classesByName.get(className);
  }

  /**
   * Get the name of this entry source
   */
  public abstract String getName();

  /**
   * Check if elements are public
   * 
   * @return <code>true</code> in case elements are public
   */
  public final boolean isPublic() {
    // The flag bit with value 1 marks the elements as public.
    if((flags & 1) != 0)
      return true;
    else
      return false;
  }

  /**
   * Load a class by its name
   * 
   * @param partialName name of the class to load
   * @return {@link ArchiveEntry} or <code>null</code> if no class with this name could be found
   * @throws IOException in case a class with this name was found but could not be loaded
   * @throws NotAClassFileException in case class could not be read out of its container
   */
  public abstract JavaClassFile loadClass(String partialName) throws IOException, NotAClassFileException;
  
  /**
   * Read a resource from this entry source
   * 
   * @param relPath relative path to resource within this entry source
   * @return {@link ArchiveFileEntry} or <code>null</code> in case the resource could not be found
   */
  public abstract ResourceFile readResource(String relPath);

  /**
   * Get a collection with all classes in this entry source
   * 
   * @return class entries
   */
  public final Collection getClasses() {
    // Returns the map's live values view, so later adds and removes show through.
    return this.classesByName.values();
  }

  /**
   * Remove an entry form this entry source
   * 
   * @param e entry to remove
   * @return <code>true</code> if this entry source contained the specified class, otherwise <code>false</code>
   */
  public final boolean removeClass(JavaClassFile e) {
    // Removal is by class name, so any entry stored under that name is removed, not only the one
    // passed.
    if(this.classesByName.containsKey(e.getClassName())) {
      this.classesByName.remove(e.getClassName());
      return true;
    }
    
    return false;
  }
}
