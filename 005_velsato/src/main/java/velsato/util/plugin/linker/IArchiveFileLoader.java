package velsato.util.plugin.linker;

import java.io.File;
import java.io.IOException;

/**
 * Loader for loading the content of a file with IArchiveFiles.
 * 
 *  
 */
public interface IArchiveFileLoader
{  
  /**
   * Loads the content of the given file and returns the loaded objects.
   * 
   * @param m_sourceFile the file to load
   * @return the loaded objects
   * @throws IOException if an error occurs while the file is accessed
   */
  public IArchiveFile loadFile(File m_sourceFile) throws IOException;
}
