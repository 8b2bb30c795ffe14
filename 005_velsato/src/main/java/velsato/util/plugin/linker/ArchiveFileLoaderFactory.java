package velsato.util.plugin.linker;

import velsato.tools.MelodyEdit.LinkerSettings;

public class ArchiveFileLoaderFactory
{

  /**
   * Static, so one loader set is shared by all callers in the JVM.
   */
  private static IArchiveFileLoaders m_baseFileLoaders;

  /**
   * set loaders.
   * 
   * @param baseFileLoaders basic loaders
   */
  public static void setArchiveFileLoaders(IArchiveFileLoaders baseFileLoaders)
  {
    m_baseFileLoaders = baseFileLoaders;
  }

  /**
   * returns an IArchiveFileLoader.
   * 
   * @param loaderName null, if the default loader should be taken
   * @return archiveFileLoader
   */
  public static IArchiveFileLoader getNewArchiveFileLoader(String loaderName)
  {
    // Returns null until setArchiveFileLoaders has been called; callers must handle that.
    if (m_baseFileLoaders == null)
    {
      return null;
    }
    
    if(loaderName == null)
    {
      // The default loader name comes from the linker settings, falling back to "classic".
      loaderName = new LinkerSettings("linker").get("archiveFileLoader", "classic");
    }

    return m_baseFileLoaders.getNewArchiveFileLoader(loaderName);
  }

}
