/*
 * Stores a container in a zip archive at m_path, keeping its entry list and settings in a
 * libspec.jspec member inside the archive. Member reads and writes go through ZipManager. The
 * existence checks and the member scan open the archive directly with java.util.zip.ZipFile and
 * close it in finally blocks. Loading unmarshals the spec member or, when it is absent, registers
 * every non-directory member as a local entry. Local entries resolve to ZipData naming the archive
 * and member, and disconnect asks each entry's data to release its resources.
 */
package velsato.util.library.container;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;

import velsato.util.library.Library;
import velsato.util.library.LibraryException;
import velsato.util.library.SpecificationMapper;
import velsato.util.library.entry.AbstractData;
import velsato.util.library.entry.Entry;
import velsato.util.library.entry.ZipData;
import velsato.util.library.entry.ZipManager;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public class ZipContainer extends AbstractContainer {

  
  static private final String m_specFileName="libspec";
  
  
  public ZipContainer(Library library,String path) throws LibraryException {
    super(library,path);
    m_icon="jar_icon.gif";
    readIconImageStream(m_icon);
  }
  
  

  /**
   * Skipped on a read-only container. A missing archive file is first created empty, then the spec
   * member is written through ZipManager. Unlike the directory version, m_existFlag is left
   * unchanged here.
   */
  public void internal_saveContent() throws LibraryException {

    if (!m_editableFlag) return ;
    
    File containerFile=new File(m_path);
    if (!containerFile.exists()) {
      try {
        containerFile.getParentFile().mkdirs();
        containerFile.createNewFile();
      } catch (IOException e) {
        throw new LibraryException("Can't create file: "+containerFile.getAbsolutePath());
      }
    }
    
    OutputStream outputStream=null;
    String entryName=m_specFileName+"."+"jspec";
    
    try {
      outputStream=ZipManager.getOutputStream(m_path,entryName);
      
      try {
        SpecificationMapper mapper=new SpecificationMapper();
        IMarshallingContext context=MarshallingContextFactory.create("jibx",outputStream);
        mapper.marshal(this, context);
        context.endDocument();
        
      } catch (Exception e) {
        throw new LibraryException("Can't write file: "+containerFile.getAbsolutePath(),e);
      }
      
    } catch (IOException e) {
      throw new LibraryException("Can't write file: "+containerFile.getAbsolutePath(),e);
    } finally {
      if (outputStream!=null) {
        try {
          outputStream.close();
        } catch (IOException e) {
          throw new LibraryException("Can't write file: "+containerFile.getAbsolutePath(),e);
        }
      }
    }
  }
  
  

  /**
   * A missing archive marks the container absent. Otherwise m_existFlag comes from exists(), which
   * is false for an empty or unreadable archive.
   */
  public void internal_loadContent() throws LibraryException {
    
    File containerFile=new File(m_path);
    
    if (!containerFile.exists()) {
      m_existFlag=false;
      return;
    }
    
    InputStream inputStream=null;
    
    try {
      
      m_existFlag=exists();
      
      String entryName=m_specFileName+"."+"jspec";
      
      if (!ZipManager.exists(m_path,entryName)) {
        // As in the directory version, only the direct internal_saveContent call inside
        // addAllLocalEntries writes while loading.
        addAllLocalEntries();
        return;
      }
      
      inputStream=ZipManager.getInputStream(m_path,entryName);
      SpecificationMapper mapper=new SpecificationMapper();
      
      try {
        mapper.unmarshal(this, UnmarshallingContextFactory.create("jibx", inputStream));
      } catch (XMLException e) {
        throw new LibraryException("Can't read file: "+containerFile.getAbsolutePath(),e);
      }
      
    } catch (Exception e) {
      e.printStackTrace();
      throw new LibraryException(e);
    } finally {
      
      if (inputStream!=null) {
        try {
          inputStream.close();
        } catch (IOException e) {
        }
      }
    }
  }


  /**
   * True when the file opens as a zip and holds the spec member or any member at all. A file that
   * can't be opened as a zip gives false.
   */
  public boolean exists() {
    java.util.zip.ZipFile zipFile=null;
    File file=new File(m_path);
    
    if ( !file.exists()) return false;
    
    try {
      zipFile=new java.util.zip.ZipFile(file);
      String entryName=m_specFileName+"."+"jspec";
      return zipFile.getEntry(entryName)!=null||zipFile.entries().hasMoreElements();
    } catch (Exception e) {
    } finally {
      if (zipFile!=null) {
        try {
          zipFile.close();
        } catch (IOException e1) {
        }
      }
    }
    return  false;
  }


  /**
   * The archive is opened and closed once only to check that it reads as a zip. The member itself
   * is then checked through ZipManager.
   */
  public AbstractData getDataByLocalEntry(Entry entry) throws LibraryException {
    
    String path=entry.getAbsolutePath();
    if (entry.getContainer()==this) {
      if (entry.getType()==0) {
        
        File file=new File(m_path);
        if (!file.exists()) throw new LibraryException("File don't exist: "+m_path);
        
        java.util.zip.ZipFile zipFile=null;
        
        try {
          zipFile=new java.util.zip.ZipFile(file);
        } catch (Exception e) {
          throw new LibraryException("Can't extract compressed file: "+m_path);
        } finally {
          if (zipFile!=null) {
            try {
              zipFile.close();
            } catch (IOException e1) {
            }
          }
        }
        
        if (ZipManager.exists(m_path,entry.getPath())) return new ZipData(m_path,entry.getPath());
        else throw new LibraryException("Entry don't exist: "+entry.getPath());
      }
      else throw new LibraryException("Entry isn't local: "+path);
    }
    else throw new LibraryException("Entry isn't local: "+path);
  }

  
  public Entry createLocalEntry(String localName) throws LibraryException {
    
    // Returns null on a read-only container, and the spec name gets an extra extension as in the
    // directory version.
    if (!m_editableFlag) return null;
    
    if (localName.equals(m_specFileName+"."+"jspec")) {
      localName+="."+"jspec";
    }
    File file=new File(m_path);
    
    if (!file.exists()) {
      m_existFlag=false;
      try {
        file.getParentFile().mkdirs();
        file.createNewFile();
        m_existFlag=true;
      } catch (IOException e) {
        throw new LibraryException("Can't create file: "+file.getAbsolutePath());
      }
    }
    
    if (ZipManager.exists(m_path,localName)) throw new LibraryException("Entry already exists: "+localName);
    
    // Opening and closing a ZipManager output stream writes an empty member under localName.
    try {
      OutputStream outputStream=ZipManager.getOutputStream(m_path,localName);
      outputStream.close();
    } catch (IOException e) {
      throw new LibraryException("Can't write entry: "+localName);
    }
    
    Entry entry=new Entry(this,localName);
    internal_addEntry(entry);
    return entry;
  }

  
  /**
   * Directory members are skipped, and member paths serve as names directly, e.g. "img/a.gif". Any
   * failure, including one from internal_addEntry, is reported as an unreadable archive. The save
   * runs even when the archive file is missing.
   */
  public ArrayList addAllLocalEntries() throws LibraryException {
    
    java.util.zip.ZipFile zipFile=null;
    File file=new File(m_path);
    
    if (file.exists()&&!file.isDirectory()) {
      try {
        zipFile=new java.util.zip.ZipFile(file);
        Enumeration entries=zipFile.entries();
        
        while (entries.hasMoreElements()) {
          ZipEntry entry=(ZipEntry)entries.nextElement();
          if (!entry.isDirectory()&&!entry.getName().equals(m_specFileName+"."+"jspec")) {
            String name=entry.getName();
            boolean flag=false;
            
            for (int i=0;i<m_entryList.size();i++) {
              Entry linkedEntry=(Entry)m_entryList.get(i);
              if (linkedEntry.getPath().equals(name)) {
                flag=true;
                break;
              }
            }
            if (!flag) internal_addEntry(new Entry(this,name));
          }
        }
      } catch (Exception e) {
        throw new LibraryException("Can't extract compressed file: "+m_path);
      } finally {
        if (zipFile!=null) {
          try {
            zipFile.close();
          } catch (IOException e1) {
          }
        }
      }
    }
    internal_saveContent();
    return m_entryList;
  }
  
  
  public Entry addExternEntry(String path,int type) throws LibraryException {
    
    // Type 0 is rejected, and a path already listed throws before adding. A target that doesn't
    // exist is removed again and reported.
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
    if (entry.exists()) return entry;
    else {
      removeEntry(entry,false);
      throw new LibraryException("Remote entry doesn't exist: "+path);
    }
  }
  
  
  /**
   * Removes the entry from the list first. Content is deleted only for local entries when the
   * container is editable, and non-local content deletion throws.
   */
  public void removeEntry(Entry entry,boolean deleteContent) throws LibraryException {
    
    internal_removeEntry(entry);
    if (deleteContent) {
      if (entry.getType()==0) {
        if (m_editableFlag) entry.p_getData().internal_remove();
      } else throw new LibraryException("Can't remove entry content, entry is not local: "+entry.getPath());
    }
  }
  
  
  public void disconnect() throws LibraryException {
    // Close errors are ignored, so every entry in the list still gets its disconnect call.
    for (int i=0;i<m_entryList.size();i++) {
      Entry entry=(Entry)m_entryList.get(i);
      try {
        entry.p_getData().disconnect();
      } catch (IOException e) {
      }
    }
  }
  
  
}
