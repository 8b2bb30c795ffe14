/*
 * Backs a container with a filesystem directory, storing its entry list and settings in a spec
 * file named libspec.jspec at the directory root. Loading reads that file through
 * SpecificationMapper when it exists. Otherwise it scans the directory tree, registers every file
 * as a local entry and writes the spec. Saving rewrites the whole spec file, and only when the
 * container is editable. Local entries map to FileData under the directory, while linked entries
 * use the base class's file or URL handling.
 */
package velsato.util.library.container;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.SpecificationMapper;
import velsato.util.library.entry.AbstractData;
import velsato.util.library.entry.Entry;
import velsato.util.library.entry.FileData;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public class DirectoryContainer extends AbstractContainer {
  
  
  static private final String m_specFileName="libspec";
  
  
  public DirectoryContainer(Library library,String path) throws LibraryException {
    super(library,path);
    m_icon="folder_open.gif";
    readIconImageStream(m_icon);
  }
  
  

  /**
   * Read-only containers never write. When the spec file is missing, m_existFlag becomes true only
   * once it has been created.
   */
  public void internal_saveContent() throws LibraryException {
    
    if (!m_editableFlag) return ;
    
    File specFile=new File(m_path+"/"+m_specFileName+"."+"jspec");
    
    if (!specFile.exists()) {
      m_existFlag=false;
      try {
        // The spec file's parent is m_path itself, so this also creates a missing container
        // directory.
        specFile.getParentFile().mkdirs();
        specFile.createNewFile();
        m_existFlag=true;
      } catch (IOException e) {
        throw new LibraryException("Can't create file: "+specFile.getAbsolutePath());
      }
    }
          
    try {
      FileOutputStream outputStream=new FileOutputStream(specFile);
      SpecificationMapper mapper=new SpecificationMapper();
      try {
        IMarshallingContext context=MarshallingContextFactory.create("jibx",outputStream);
        mapper.marshal(this, context);
        context.endDocument();
      } catch (XMLException e) {
        throw new LibraryException("Can't write file: "+specFile.getAbsolutePath());
      } finally {
        outputStream.close();
      }
    } catch (IOException e) {
      throw new LibraryException("Can't write file: "+specFile.getAbsolutePath());
    }
  }
  
  
  /**
   * A missing directory marks the container absent without an error. A directory with no spec file
   * is filled from its files instead.
   */
  public void internal_loadContent() throws LibraryException {
    
    File rootFile=new File(m_path);
    
    if (!rootFile.exists()) {
      m_existFlag=false;
      return;
    }
    
    m_existFlag=true;
    
    File specFile=new File(m_path+"/"+m_specFileName+"."+"jspec");

    if (!specFile.exists()) {
      // Runs inside loadContent, so the saveContent calls made by internal_addEntry are skipped;
      // only this method's direct internal_saveContent call writes.
      addAllLocalEntries();
      return;
    }
    
    try {
      FileInputStream inputStream=new FileInputStream(specFile);
      SpecificationMapper mapper=new SpecificationMapper();
      
      try {
      mapper.unmarshal(this, UnmarshallingContextFactory.create("jibx", inputStream));
      } catch (XMLException e) {
        throw new LibraryException("Can't read file: "+specFile.getAbsolutePath());
      } finally {
        inputStream.close();
      }
      
    } catch (IOException e) {
      throw new LibraryException("Can't read file: "+specFile.getAbsolutePath());
    }
    
  }


  /**
   * Counts as existing when the path is a directory that holds a spec file or any content. An
   * empty directory or a plain file gives false.
   */
  public boolean exists() {
    File dir=new File(m_path);
    if ( dir.exists()&&dir.isDirectory()) {
      File file=new File(m_path+"/"+m_specFileName+"."+"jspec");
      if (file.exists()||dir.listFiles().length>0) {
        return true;
      }
    }
    return false;
  }


  /**
   * Resolves only entries that this container owns and that are of type 0; the file must already
   * exist at the entry's absolute path.
   */
  public AbstractData getDataByLocalEntry(Entry entry) throws LibraryException {
    
    String path=entry.getAbsolutePath();
    
    if (entry.getContainer()==this) {
      
      if (entry.getType()==0) {
        
        File file=new File(path);
        if (!file.exists()) throw new LibraryException("File don't exist: "+path);
        return new FileData(file);
      }
      
      else throw new LibraryException("File isn't local: "+path);
    }
    
    else throw new LibraryException("File isn't local: "+path);
  }

  
  public Entry createLocalEntry(String localName) throws LibraryException {
    
    // Returns null on a read-only container. A name equal to the spec file gets a second
    // extension, e.g. "libspec.jspec" becomes "libspec.jspec.jspec", so the spec is never
    // overwritten.
    if (!m_editableFlag) return null;
    
    if (localName.equals(m_specFileName+"."+"jspec")) {
      localName+="."+"jspec";
    }
    File file=new File(m_path+"/"+localName);
    // An existing file throws; otherwise an empty file is created and registered as a new local
    // entry.
    if (file.exists()) throw new LibraryException("File already exists: "+file.getAbsolutePath());
    
    try {
      file.getParentFile().mkdirs();
      file.createNewFile();
    } catch (IOException e) {
      throw new LibraryException("Can't create file: "+file.getAbsolutePath());
    }
    
    Entry entry=new Entry(this,localName);
    internal_addEntry(entry);
    return entry;
  }

  
  /**
   * Walks the whole tree, and subdirectories become name prefixes: b.txt inside folder a is named
   * "a/b.txt". Returns the live entry list itself.
   */
  public ArrayList addAllLocalEntries() throws LibraryException {
    
    File rootFile=new File(m_path);
    if (rootFile.exists()&&rootFile.isDirectory()) {
      
      File[] files=rootFile.listFiles();
      for (int i=0;i<files.length;i++) {
        addLocalEntry("",files[i]);
      }
    }
    
    internal_saveContent();
    
    return m_entryList;
  }
  
  
  /**
   * Path collects each directory name with a trailing slash. The root spec file and names already
   * in the list, compared by getPath, are skipped, so a rescan adds only new files.
   */
  private void addLocalEntry(String path,File file) throws LibraryException {
    
    if (file.isDirectory()) {
      File[] files=file.listFiles();
      for (int i=0;i<files.length;i++) {
        addLocalEntry(path+file.getName()+"/",files[i]);
      }
    }
    else {
      
      String localEntryName=path+file.getName();
      
      if (!localEntryName.equals(m_specFileName+"."+"jspec")) {
      
        boolean flag=false;
        
        for (int j=0;j<m_entryList.size();j++) {
          Entry entry=(Entry)m_entryList.get(j);
          if (entry.getPath().equals(localEntryName)) {
            flag=true;
            break;
          }
        }
        
        if (!flag) {
          Entry entry=new Entry(this,localEntryName);
          internal_addEntry(entry);
        }
      }
    } 
  }
  
  
  public Entry addExternEntry(String path,int type) throws LibraryException {
    
    // Type 0 is rejected, and a path already in the list is rejected before anything is added.
    if (type==0) throw new LibraryException("Linked entry can't be of local type: "+path);
    
    if (path.equals(m_specFileName+"."+"jspec")) {
      path+="."+"jspec";
    }
    
    for (int j=0;j<m_entryList.size();j++) {
      Entry entry=(Entry)m_entryList.get(j);
      if (entry.getPath().equals(path)) {
        throw new LibraryException("Link to remote entry already exists: "+path);
      }
    }
    
    Entry entry=new Entry(this,path);
    entry.setType(type);
    
    internal_addEntry(entry);
    // A target that turns out not to exist is removed from the list again and reported as an
    // error.
    if (entry.exists()) return entry;
    else {
      removeEntry(entry,false);
      throw new LibraryException("Remote entry doesn't exist: "+path);
    }
  }
  
  
  /**
   * The entry leaves the list first. Content is deleted only for local entries, and silently
   * skipped when read-only. A non-local entry with deleteContent throws after it has already been
   * removed.
   */
  public void removeEntry(Entry entry,boolean deleteContent) throws LibraryException {
    
    internal_removeEntry(entry);
    if (deleteContent) {
      if (entry.getType()==0) {
        if (m_editableFlag) entry.p_getData().internal_remove();
      } else throw new LibraryException("Can't remove entry content, entry is not local: "+entry.getPath());
    }
  }
  
  
  /**
   * A directory keeps no open resources, so there is nothing to release.
   */
  public void disconnect() throws LibraryException {
  }
  
  
  
  
}
