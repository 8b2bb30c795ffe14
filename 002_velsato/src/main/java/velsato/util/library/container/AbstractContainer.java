/*
 * Serves as the base for a library container: it holds a list of entries, finds the data behind
 * each one, and caches the entities read from them. internal_addEntry picks a data source by entry
 * type: local data comes from the subclass, type 1 is an existing file path, and type 2 is a URL
 * copied into a temp file. It then saves the container and reads the entity again for that entry.
 * Entities live in both m_entityList and m_entryToEntityList, which are always updated together.
 * Subclasses supply the storage: loading, saving, local data lookup and entry creation.
 */
package velsato.util.library.container;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import velsato.util.component.IEntity;
import velsato.util.description.Description;
import velsato.util.display.ImageStream;
import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.entity.AbstractEntityReader;
import velsato.util.library.entity.EntityEditableContent;
import velsato.util.library.entity.EntityReaderLookup;
import velsato.util.library.entry.AbstractData;
import velsato.util.library.entry.Entry;
import velsato.util.library.entry.FileData;
import velsato.util.resource.IImageStreamLoader;
import velsato.util.resource.ImageStreamLoaderFactory;

public abstract class AbstractContainer {
  
  
  static public final IImageStreamLoader m_imageLoader=ImageStreamLoaderFactory.getImageStreamLoader("velsato.util.library");
  /**
   * Size of the chunk used when copying URL content into a temp file.
   */
  static private final int BUFFER_LENGTH = 65535 ;
  
  public String m_path;
  public Library m_library;
  
  /**
   * Entries in insertion order; internal_addEntry checks contains first, so an equal entry is
   * stored only once.
   */
  public ArrayList m_entryList=new ArrayList();

  public ArrayList m_entityList=new ArrayList();
  /**
   * Maps each Entry to the IEntity read from it; every value here is also in m_entityList.
   */
  public Hashtable m_entryToEntityList=new Hashtable();

  public Description m_description;

  public String m_name;

  public String m_icon;
  public ImageStream m_iconImageStream;

  public String m_id;
  public boolean m_editableFlag;
  public boolean m_existFlag;
  /**
   * True only while loadContent runs; saveContent checks it, so setters called by the loader don't
   * write the content back mid-load.
   */
  private boolean m_loadingFlag;
  
  
  
  
  /**
   * The name is the last path segment: for "file:/lib/icons.zip", URL.getFile gives
   * "/lib/icons.zip" and the name "icons.zip". A path that is not a URL falls back to
   * File.getName.
   */
  public AbstractContainer(Library library,String path) throws LibraryException {
    m_path=path;
    try {
      URL url=new URL(path);
      m_name=new File(url.getFile()).getName();      
    } catch (MalformedURLException e) {
      m_name=new File(path).getName();
    }
    m_library=library;
  }
  

    
  
  public IEntity getEntityByEntry(Entry entry) {
    return (IEntity) m_entryToEntityList.get(entry);
  }
  
  
  public ArrayList getEntityList() {
    return m_entityList;
  }
  
  
  /**
   * Returns the cached entity if present. Otherwise it reads one and, only when reading succeeds,
   * registers it in both the list and the map and links it back to the entry. A null result is not
   * cached, so a later call tries the read again.
   */
  public IEntity internal_readEntityFromEntry(Entry entry) {  
    
    IEntity entity = (IEntity) m_entryToEntityList.get(entry);
    
    if (entity==null) {
      entity=internal_readEntity(entry);
      if (entity!=null) {
        m_entityList.add(entity);
        m_entryToEntityList.put(entry,entity);
        entity.setEntry(entry);
      }
    }
    
    return entity;
  }
  
  
  /**
   * The reader is chosen by the domain found in the entry content; the result is null when no
   * reader is registered for that domain.
   */
  public IEntity internal_readEntity(Entry entry) {  
    
    EntityEditableContent editableContent = new EntityEditableContent(entry);
    String entityDomain = editableContent.getDomain();
    
    AbstractEntityReader entityReader;
    
    if ((entityReader=EntityReaderLookup.getReader(entityDomain))!=null) {
      
      return entityReader.read(editableContent);
      
    } else return null;    // cannot read any entity from this content
  }
  
  
  /**
   * Builds a fresh entity by reading the source entry again. If the entity has no entry, or
   * nothing can be read, the same entity object is returned instead of a new one.
   */
  public IEntity internal_createNewInstanceFromEntity(IEntity entity) {
    Entry entry=entity.getEntry();
    IEntity result = null;
    
    if (entry!=null) {
      result=internal_readEntity(entry);
    }
    if (result==null) { 
      result=entity;
    }
    else {
      result.setEntry(entry);
    }
    return result;
  }
  
  
  public String getPath() {
    return m_path;
  }


  public Library getLibrary() {
    return m_library;
  }
  
  
  /**
   * Any type other than 0, 1 or 2 throws before the entry is touched. After the data is set, the
   * entry is added once and the container saved. Any cached entity for the entry is then dropped,
   * so the following read reflects the new data.
   */
  public void internal_addEntry(Entry entry) throws LibraryException {
    
    AbstractData data=null;
    
    switch (entry.getType()) {
    
    case 0:
      data=getDataByLocalEntry(entry);
      break;
      
    case 1:
      String path=entry.getPath();
      data=new FileData(path);
      if (!data.internal_exists()) throw new LibraryException("File don't exist: "+path);
      break;
      
    case 2:
      path=entry.getPath();
      URL url=null;
      try {
        url=new URL(path);
      } catch (MalformedURLException e) {
        throw new LibraryException("Can't read URL: "+path);
      }
      File file = null;
      InputStream input=null;
      FileOutputStream output=null;
      try {
        // copy the URL content into a temporary file
        input=url.openStream();
        file = File.createTempFile("JFileFromURL",".jtmp");
        // The temp copy is removed when the JVM exits.
        file.deleteOnExit();
        output=new FileOutputStream(file);
        byte[] buffer=new byte[BUFFER_LENGTH];
        
        int count;
        // read returns -1 at end of stream; only count bytes are written because a chunk can fill
        // the buffer partly.
        while ((count=input.read(buffer))!=-1) {
          output.write(buffer,0,count);
        }
      } catch (IOException e) {
        throw new LibraryException("Can't read URL: "+path);
      } finally {
        // Close failures are ignored so they don't hide the copy's own result or exception.
        try { if (output!=null) output.close(); } catch (IOException e) {}
        try { if (input!=null) input.close(); } catch (IOException e) {}
      }
      data=new FileData(file);
      if (!data.internal_exists()) throw new LibraryException("Can't create tempfile: "+file.getAbsolutePath());
      break;
      
    default:
      throw new LibraryException("Can't read unspecified entry:"+entry.getPath());
    }
    
    entry.setData(data);

    if (!m_entryList.contains(entry)) m_entryList.add(entry);
    
    saveContent();
 
    IEntity linkedEntity;  
    
    // Removes the stale entity from both the list and the map before reading again; otherwise
    // internal_readEntityFromEntry would return the old cached one.
    if ((linkedEntity=(IEntity)m_entryToEntityList.get(entry))!=null) {
      m_entityList.remove(linkedEntity);
      m_entryToEntityList.remove(entry);
    }
    
    internal_readEntityFromEntry(entry);   
}
  
  
  /**
   * Saves only when the entry was actually in the list, so removing an unknown entry does nothing.
   */
  public void internal_removeEntry(Entry entry) throws LibraryException {
    if (m_entryList.contains(entry)) {
      m_entryList.remove(entry);
      saveContent();
    }
  }

   
  /**
   * Unlike internal_removeEntry, this does not save the content.
   */
  public void clearEntryList() {
    m_entryList.clear();
  }  
  
  
  public ArrayList getEntryList() {
    return m_entryList;
  }  
  
  
  public void setId(String id) throws LibraryException {
    m_id=id;
    saveContent();
  }
  
  
  public String getId() {
    return m_id;
  }  

  
  public void setName(String name) throws LibraryException {
    m_name=name;
    saveContent();
  }
  
  
  public String getName() {
    return m_name;
  }  
  
  
  public void setIcon(String icon) throws LibraryException {
    m_icon=icon;
    readIconImageStream(m_icon);
    saveContent();
  }
  
  
  public String getIcon() {
    return m_icon;
  }  
  
  
  public ImageStream getIconImageStream() {
    // Loads the icon lazily; while loading keeps failing, the field stays null and each call tries
    // again.
    if (m_iconImageStream==null&&m_icon!=null) readIconImageStream(m_icon);
    return m_iconImageStream;
  }  
  
  
  /**
   * Any loader failure is swallowed, and the previous m_iconImageStream is kept because the
   * assignment never happens.
   */
  public void readIconImageStream(String icon) {
    try {
      m_iconImageStream=m_imageLoader.getImageStream(icon);
    } catch (Exception e) {
    }
  }  
  
  
  public void setDescription(Description description) {
    m_description=description;
  }
  
  
  public Description getDescription() {
    return m_description;
  }
  
  
  public void saveContent() throws LibraryException {
    if (!m_loadingFlag) internal_saveContent();
  }
  
  
  /**
   * A call made while a load is already running returns at once. The finally block clears the flag
   * even when loading throws, so later saves still write.
   */
  public void loadContent() throws LibraryException {
    if (!m_loadingFlag) {
      m_loadingFlag=true;
      try {
        internal_loadContent();
      } finally {
        m_loadingFlag=false;
      }
    }
  }
  
  
  /**
   * Returns the flag that subclass load and save code maintain; subclasses may override this with
   * a live check.
   */
  public boolean exists() {
    return m_existFlag;
  }
  
  
  public void setEditableFlag(boolean editableFlag) {
    m_editableFlag=editableFlag;
  }
  
  
  public boolean isEditable() {
    return m_editableFlag;
  }
  
  
  public abstract void disconnect() throws LibraryException;
  
  
  public abstract void internal_saveContent() throws LibraryException;
   
  
  public abstract void internal_loadContent() throws LibraryException;
  
  
  public abstract AbstractData getDataByLocalEntry(Entry entry) throws LibraryException;
  
  
  public abstract void removeEntry(Entry entry,boolean deleteContent) throws LibraryException;
  
  
  public abstract Entry createLocalEntry(String uri) throws LibraryException;
  
  
  public abstract Entry addExternEntry(String uri,int type) throws LibraryException;
  
  public abstract ArrayList addAllLocalEntries() throws LibraryException;
}
