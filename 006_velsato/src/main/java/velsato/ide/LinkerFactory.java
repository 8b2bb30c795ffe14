package velsato.ide;

import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.ParameterList;

/**
 * This class provides methods for creating the linker for a platform type id.
 * <p>
 * An id that is not listed in any of the target lists leads to <code>null</code>
 * for the <code>LinkerEntry</code>.
 */
public final class LinkerFactory implements PlatformTargets
{

 /**
 * The single instance of LinkerFactory
 */
 private static LinkerFactory instance = null;

 
 /**
  * Hidden constructor.
  */
 private LinkerFactory()
 {
 }
 
 /**
  * Gets the single instance of this linker factory.
  * @return the linker factory
  */
 public static LinkerFactory getInstance()
 {
  // The instance is created on the first call, and every later call returns that same object.
  if (instance == null)
  {
   instance = new LinkerFactory();
  }
  return instance;
 }


	/**
	 * Select the linker for the passed <code>typeId</code>.
	 * If <code>typeId</code> is not supported, then the method returns null.
	 * <p>
	 * For yogi2 targets the 'preferredLinker' setting is read, but the
	 * smart yogi2 linker is always selected.
	 *   
	 * @param typeId          platform type id, compared case-insensitively
	 * @param projectName     name of the project
	 * @param archiveFilePool pool of archive files
	 * @param base            base location
	 * @param outputFile      output file
	 * @param projectAdapter  project entry
	 * @param parameters      linker parameters
	 * @return the linker, or <code>null</code> for an unknown id
	 */
private static LinkerEntry selectLinker(String typeId,
                                        String projectName,
                                        IArchiveFilePool archiveFilePool,
                                        String base,
                                        String outputFile,
                                        IProjectEntry projectAdapter,
                                        ParameterList parameters)
{
    // This is lowercased once, so target list entries must be lower case to match. A null typeId
    // throws NullPointerException here.
    String type = typeId.toLowerCase();

    // >>GIMLIN 4
    for (String id : gimlin4Targets)
    {
        if (id.equals(type)) {
            return new SmartGimlin4Linker(projectName, archiveFilePool, base, outputFile, projectAdapter, parameters);
        }
    }
    // <<GIMLIN 4
    
    // >>GIMLIN 3
    for (String id : gimlin3Targets)
    {
        if (id.equals(type)) {
            return new SmartGimlin3Linker(projectName, archiveFilePool, base, outputFile, projectAdapter, parameters);
        }
    }
    // <<GIMLIN 3
            
    // >>YOGI2
    for (String id : yogi2Targets)
    {
        if (id.equals(type)) {
            
            IdeProperties p = new IdeProperties("linker");
            p.get("preferredLinker", "smart");
            
            return new SmartYogi2Linker(projectName, archiveFilePool, base, outputFile, projectAdapter, parameters);
        }
    }
    // <<YOGI2

    // >>ROM
    for (String id : romTargets)
    {
        if (id.equals(type)) {
            return new ImageLinkTarget(projectName, archiveFilePool, base, outputFile, projectAdapter, parameters);
        }
    }
    // <<ROM

    // >>MOCT
    for (String id : moctTargets)
    {
        if (id.equals(type)) {
            return new SimulationTarget(projectName, archiveFilePool, base, outputFile, projectAdapter, parameters);
        }
    }
    // <<MOCT
            
    // not registered id
    return null;
}



/**
 * Create a LinkerEntry for the passed platform type.
 * <p> 
 * @param type platform type id used to select the linker
 */
public final LinkerEntry createLinker(String type, String projectName, IArchiveFilePool archiveFilePool, String rootdirectory, String outputFile, IProjectEntry selectionSpecifier, ParameterList parameters)
{
    // The arguments are passed on unchanged: rootdirectory becomes the base and selectionSpecifier
    // the project entry.
    return selectLinker(type, projectName, archiveFilePool, rootdirectory, outputFile, selectionSpecifier, parameters);
}



}
