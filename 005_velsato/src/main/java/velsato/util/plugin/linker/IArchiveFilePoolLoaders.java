package velsato.util.plugin.linker;

/**
 * Interface for handling different archivefile object pool.
 * 
 *  
 */
public interface IArchiveFilePoolLoaders
{
  /**
   * Returns a new pool for the name; the factory passes "classic" when none is configured.
   */
  public IArchiveFilePool getNewArchiveFilePool(String loaderName);
}
