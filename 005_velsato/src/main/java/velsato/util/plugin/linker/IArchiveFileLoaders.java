package velsato.util.plugin.linker;

/**
 * Interface for handling different archive loader.
 * 
 *  
 */
public interface IArchiveFileLoaders
{
  /**
   * Returns a new loader for the name; the factory passes "classic" when none is configured.
   */
  IArchiveFileLoader getNewArchiveFileLoader(String loaderName);
}
