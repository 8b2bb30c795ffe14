package velsato.util.plugin.linker;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * specification of a archivefile object pool
 * 
 */
public interface IArchiveFilePool
{
  /**
   * set the files.
   * 
   * @param files files to use
   */
  public void setFiles(List files);
  
  /**
   * set the libraries, which are built in.
   * 
   * @param mainLibraries all main libs to build in
   */
  public void setBuiltInLibraries(List mainLibraries);
  
  /**
   * get all built in libs and their parents.
   * 
   * @return the built in libraries
   */
  public List getBuiltInLibraries();
  
  /**
   * set the libraries. Only classes are in these files, which the user
   * has referenced.
   * 
   * @param libraries all libraries which are referenced with the domain directory
   */
  public void setLibraries(List libraries);
  
  /**
   * returns all libraries which are referenced with the domain directory.
   */
  public List getLibraries();
  
  /**
   * Generation of an archive. This method check which dependencies exist and which classes
   * are needed, ordering these classes, and returns this new structure in the specified archive.
   */
  public void createArchive(File m_archive) throws IOException;
  
  /**
   * return the archive file list in referenced order.
   * 
   * @return archive file list
   */
  public List getArchiveFiles();
  
  /**
   * return all warnings computed by the IArchiveFilePool.
   */
  public String getWarnings();
  
  /**
   * returns true, if file is referenced. This method is only against a
   * classfile, not a interface, exception, array or others. For generic
   * use only the existence of the archive file is checked.
   * 
   * @param file must be of type ArchiveFile
   */
  public boolean isReferenced(IArchiveFile file);
}
