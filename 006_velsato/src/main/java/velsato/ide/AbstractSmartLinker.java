package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.ParameterList;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * The AbstractSmartLinker represents an entry point to create an VelsaTo ARchive (JAR) file with the help of 
 * an extern linker implementation.
 */
public abstract class AbstractSmartLinker extends LinkerEntry {

	/**
	 * <code>bundle</code>
	 */
	public static final ResourceBundle bundle = ResourceBundleFactory.getResourceBundle("velsato.tools.linker.smart.SmartLinker");

	/**
	 * <code>linker</code>
	 */
	public ClassesPool linker = null; 


	/**
	 * Creates a new instance of the <code>AbstractSmartLinker</code> class.
	 */
	public AbstractSmartLinker(String archiveName, IArchiveFilePool archivePool, String path, String entryPoint, IProjectEntry projectEntry, ParameterList attributes) {
		super(archiveName, archivePool, path, entryPoint, projectEntry, attributes);       
	}

	
	/**
	 * add all non-class files from archivePool to linker
	 * @throws IOException
	 */
	public final void addArchiveEntries() throws IOException {
		// Library paths are made canonical so the prefix test below compares them in the same form
		// as the canonical entry paths.
		List userLibList = archivePool.getLibraries();
		int count = userLibList.size();

		// resolve all user defined library paths
		String[] userLibs = new String[count];
		for (int i = 0; i < count; i++) {
			userLibs[i] = ((File) userLibList.get(i)).getCanonicalPath();
		}

		// iterate archive file-paths
		for (Iterator it = archivePool.getArchiveFiles().iterator(); it.hasNext();) {

			// get one file from archive
			IArchiveFile archiveEntry = (IArchiveFile) it.next();

			// add files other than class-files as resources. Files
			// contained in user libraries get a path relative to the library
			if (!archiveEntry.isClass()) {
				
				String path = new File(archiveEntry.getFilePath()).getCanonicalPath();

				// The first library whose path is a prefix wins. The +1 drops the separator, so
				// library "/a/lib" and entry "/a/lib/img/x.png" give "img/x.png". Entries outside
				// every library keep their absolute canonical path.
				for (int i = 0; i < count; i++) {
					if (path.startsWith(userLibs[i] + File.separator)) {
						path = path.substring(userLibs[i].length() + 1);
						break;
					}
				}
				// add resource to linker
				linker.getResource(path);
			}
		}
	}


	/**
	 * add user/builtin defined library paths to linker
	 * @throws IOException
	 */
	public final void addLibraryFilesets() throws IOException {

		// retrieve user defined set of libraries
		List list = archivePool.getLibraries();
		
		// check the state
		if (null == list) {
			// A null library list is reported as an IOException, not treated as empty.
			throw new IOException(LinkerResources.getString("linker.missing.user.libs"));
		}

		// iterate user libraries
		for (Iterator it = list.iterator(); it.hasNext();) {

			// retrieve and append entry to linkage
			File file = (File) it.next();
			String libraryName = file.getCanonicalPath();
			
			// check the states
			if (libraryName.endsWith(".jar")) {
				log("add fileset (jar): " + libraryName);
				// User libraries are registered before builtin ones and pass 0 as the last
				// argument; builtin ones pass 1. Only names ending in lower-case ".jar" are loaded
				// as archives. Every other path is registered as a directory.
				linker.addClassPathEntry(new ClassPathLoader(linker, libraryName, 0));}
			else  {
				log("add fileset (dir): " + libraryName);
				linker.addClassPathEntry(new DirFileSet(linker, libraryName, 0));
			}
		}
		// retrieve pseudo builtin classes and interfaces
		list = archivePool.getBuiltInLibraries();
		
		// check the states
		if (null == list) {
			throw new IOException(LinkerResources.getString("linker.missing.builtin.libs"));
		}
	
		// iterate builtin libraries
		for (Iterator it = list.iterator(); it.hasNext();) {

			// retrieve and append entry to linkage
			File file = (File) it.next();
			String libraryName = file.getCanonicalPath();
			
			// check the states
			if (libraryName.endsWith(".jar")) {
				log("add builtin fileset (jar): " + libraryName);
				linker.addClassPathEntry(new ClassPathLoader(linker, libraryName, 1));
			}
			else {
				log("add builtin fileset (dir): " + libraryName);
				linker.addClassPathEntry(new DirFileSet(linker, libraryName, 1));
			}
		}
	}


	/**
	 * add entry point to linker
	 * @throws IOException
	 * @throws LinkException
	 * @throws ClassNotFoundException 
	 * @throws NotAClassFileException 
	 */
	public final void addEntryPoint() throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {

		// Nothing is loaded when path is null or empty, and no error is raised.
		if (null != path){
			int len = path.length();
			if (len > 0){
				linker.loadClassWith(path, new MainMethodFilter(linker, true, label));
			}
			
		}
	}

	
	/**
	 * run linker
	 * @throws IOException
	 * @throws LinkException
	 * @throws NotAClassFileException 
	 * @throws ClassNotFoundException 
	 */
	public final void runLinker() throws IOException, NotAClassFileException, LinkException, ClassNotFoundException {
		// Analysis runs over whatever has been added to linker. linker starts as null and must be
		// assigned before any of these methods is called.
		ReachabilityAnalyzer analyzer = new ReachabilityAnalyzer(linker);
		analyzer.perform();                                	
	}
	
	
	public final void log(String msg) {

		// Messages are printed only while the inherited finished flag is set; otherwise they are
		// dropped.
		if (finished) {
			System.out.println(msg);
		}
	}
}
