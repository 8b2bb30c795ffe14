package velsato.util.plugin.linker;

import velsato.tools.MelodyEdit.LinkerSettings;

public class ArchiveFilePoolFactory
{

  /**
   * Static, so one pool loader set is shared by all callers.
   */
  private static IArchiveFilePoolLoaders m_filePoolLoaders;
  
  /**
   * set loaders.
   * 
   * @param filePoolLoaders basic loaders
   */
  public static void setFilePoolLoaders(IArchiveFilePoolLoaders filePoolLoaders)
  {
    m_filePoolLoaders = filePoolLoaders;
  }

  /**
   * returns an IArchiveFilePool.
   * 
   * @param poolName null, if the default pool should be taken
   */  
  public static IArchiveFilePool getNewArchiveFilePool(String poolName)
  {
    // Returns null until setFilePoolLoaders has been called.
    if (m_filePoolLoaders == null)
    {
      return null;
    }
    
    if(poolName == null)
    {
      // The default pool name comes from the linker settings, falling back to "classic".
      poolName = new LinkerSettings("linker").get("archiveFilePool", "classic");
    }

    return m_filePoolLoaders.getNewArchiveFilePool(poolName);
  }

}
