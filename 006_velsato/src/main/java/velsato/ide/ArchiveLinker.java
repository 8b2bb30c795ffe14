package velsato.ide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.plugin.linker.LinkerException;
import velsato.util.plugin.linker.ParameterList;

/**
 * Base of the classic linker targets (ROM source and simulator image): loads the project's class
 * and resource files together with the runtime library into a {@link ClassFileSet} and adds the
 * manifest that names the main class.
 */
public abstract class ArchiveLinker extends LinkerEntry {

	/** The files to link, set by {@link #load()}. */
	public ClassFileSet runtimeLibrary;

	public ArchiveLinker(String name, IArchiveFilePool archivePool, String mainClass, String arguments,
			IProjectEntry destination, ParameterList parameters) {
		super(name, archivePool, mainClass, arguments, destination, parameters);
	}

	/**
	 * Reads the archive files of the project; the classes they refer to are looked up in the
	 * first built-in library.
	 */
	protected final void load() throws LinkerException {
		try {
			List builtIn = archivePool.getBuiltInLibraries();
			File root = builtIn != null && !builtIn.isEmpty() ? (File) builtIn.get(0) : null;
			List classes = new ArrayList();
			for (Iterator i = archivePool.getArchiveFiles().iterator(); i.hasNext();) {
				classes.add(new ClassFile(new File(((IArchiveFile) i.next()).getFilePath())));
			}
			runtimeLibrary = new ClassFileSet(classes, root);
		} catch (Exception e) {
			throw new LinkerException(e.getMessage(), e);
		}
	}

	/**
	 * Adds "META-INF/MANIFEST.MF" with the main class of the project.
	 */
	protected final void writeManifest() throws LinkerException {
		String manifest = "Manifest-Version: 1.0\nMain-Class: " + path.replace('/', '.') + "\n";
		try {
			runtimeLibrary.add(new ClassFile("META-INF/MANIFEST.MF", manifest.getBytes()));
		} catch (ConfigurationException e) {
			throw new LinkerException(e.getMessage(), e);
		}
	}
}
