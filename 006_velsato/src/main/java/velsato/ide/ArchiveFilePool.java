/*
 * Loads input files and library class paths into one ClassesPool. Then, starting from a given main
 * class, it runs a ReachabilityAnalyzer over the pool and records each pooled class as an archive
 * entry. setFiles, setBuiltInLibraries and setLibraries fill the pool, so they run before
 * createArchive, which works on whatever the pool holds when it is called. createArchive also
 * fills referencedNames, so isReferenced answers false for everything until then.
 */
package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;

public class ArchiveFilePool 
	implements IArchiveFilePool {

	private ClassesPool archive = new ClassesPool(2);
	private List libraries;
	
	/**
	 * Keys are either the IArchiveFile name from setFiles or a container/class path ending in
	 * .class from createArchive; a repeated key replaces the earlier entry.
	 */
	private HashMap archiveFiles = new HashMap();
	private HashSet referencedNames = new HashSet();

	/**
	 * A file the loader cannot read aborts the whole call with IllegalStateException. Errors while
	 * pooling a loaded file are swallowed or printed, and the file is still recorded.
	 */
	public void setFiles(List files) {
		ArchiveFileLoaderImpl loader = new ArchiveFileLoaderImpl();
		for (Iterator i=files.iterator(); i.hasNext();) {
			File file = (File) i.next();
			IArchiveFile arcFile;
			try {
				arcFile = loader.loadFile(file);
			} catch (IOException e) {
				e.printStackTrace();
				throw new IllegalStateException();
			}
			if (arcFile.isClass()) {
				try {
					archive.loadClass(arcFile.getName());
				} catch (IOException e) {
				} catch (NotAClassFileException e) { 
				} catch (LinkException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					archive.getResource(arcFile.getName());
				} catch (IOException e) {
				}
			}
			archiveFiles.put(arcFile.getName(), arcFile);
		}
	}

	private List builtInLibraries;
	
	/**
	 * Jars and directories become class path entries tagged 1, and an entry whose construction
	 * throws IOException is skipped. Any other file type, or a missing path, throws
	 * IllegalStateException after earlier entries were already added.
	 */
	public void setBuiltInLibraries(List files) {
		this.builtInLibraries = files;
		for (Iterator i=files.iterator(); i.hasNext();) {
			File libFile = (File) i.next();
			String libName = libFile.getAbsolutePath();
			if (libFile.isFile()) {
				if (libName.endsWith(".jar")) {
					try {
						ClassPathLoader cpl = 
							new ClassPathLoader(
									archive, 
									libName, 
									1);
						archive.addClassPathEntry(cpl);
					}
					catch (IOException e) {
					}
				} else {
					throw new IllegalStateException();
				}
			} else if (libFile.isDirectory()) {
				try {
					DirFileSet dirfs = 
						new DirFileSet(
							archive, 
							libName,
							1);
					archive.addClassPathEntry(dirfs);
				} catch (IOException e) {
				}
			} else {
				throw new IllegalStateException();
			}
		}
	}

	public List getBuiltInLibraries() {
		return builtInLibraries;
	}
	
	/**
	 * Same steps as setBuiltInLibraries, except the entries are tagged 0.
	 */
	public void setLibraries(List files) {
		this.libraries = files;
		for (Iterator i=files.iterator(); i.hasNext();) {
			File libFile = (File) i.next();
			String libName = libFile.getAbsolutePath();
			if (libFile.isFile()) {
				if (libName.endsWith(".jar")) {
					try {
						ClassPathLoader cpl = 
							new ClassPathLoader(
									archive, 
									libName, 
									0);
						archive.addClassPathEntry(cpl);
					}
					catch (IOException e) {
					}
				} else {
					throw new IllegalStateException();
				}
			} else if (libFile.isDirectory()) {
				try {
					DirFileSet dirfs = 
						new DirFileSet(
							archive, 
							libName,
							0);
					archive.addClassPathEntry(dirfs);
				} catch (IOException e) {
				}
			} else {
				throw new IllegalStateException();
			}
		}
	}	
	
	public List getLibraries() {
		return libraries;
	}

	public void createArchive(File mainFile) throws IOException {
		if (mainFile == null) {
			throw new NullPointerException();
		}
		
		ReachabilityAnalyzer ra;
		try {
			// The main file is read on its own only to learn its class name; the class is then
			// loaded again through the pool with a MainMethodFilter.
			JavaClassFile ent = new JavaClassReader(
							new ValueCache())
							.readClass(mainFile.getAbsolutePath(), false);
			JavaClassFile mainEntry = this.archive.loadClassWith(
							ent.getClassName(), 
							new MainMethodFilter(
									archive, 
									true
								)); 
			// For container name lib and class a/Main the key is lib/a/Main.class.
			String key = 
				mainEntry
					.container
					.getName()
					.concat("/")
					.concat(mainEntry.getClassName())
					.concat(".class");

			if (!this.archiveFiles.containsKey(key)) {
				if (!mainEntry.isMainClass()) {
					throw new IllegalStateException();
				}
				ArchiveFileEntry2 afe = new ArchiveFileEntry2();
				afe.isClass = true;
				// File.length gives 0 when no file exists at the key path.
				afe.size = (int) new File(key).length();
				afe.constantPoolSize = mainEntry.constantPool.size();
				afe.hasMain = true;
				afe.name = mainEntry.getClassName();
				afe.filePath = key;
				// This checks the class name rather than the key, so the entry is added only when
				// nothing is filed under that name.
				if (!this.archiveFiles.containsKey(afe.name))
					this.archiveFiles.put(key, afe);
			}
		} catch (Exception e) {
			// Any failure in the block above, including the main-class check, is printed and
			// turned into IllegalStateException.
			e.printStackTrace();
			throw new IllegalStateException();
		}
		
	    ra = new ReachabilityAnalyzer(archive);
	    // An IOException during analysis is only printed and the loop below still runs; the other
	    // failures abort.
	    try {
			ra.perform();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NotAClassFileException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		} catch (LinkException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new IllegalStateException();
		}

		for (Iterator i=this.archive.getClassFiles(false).iterator(); i.hasNext();) {
			JavaClassFile entry = (JavaClassFile) i.next();
			// Only classes the analysis marked used go into referencedNames, while every pooled
			// class may still get an entry below.
			if (entry.compileState.used) {
				referencedNames.add(entry.getClassName());
			}
			String key = 
				entry.container
					.getName()
					.concat("/")
					.concat(entry.getClassName())
					.concat(".class");

			// Skips classes already filed under either key form, such as the main class handled
			// above.
			if (!this.archiveFiles.containsKey(key)
					&& !this.archiveFiles.containsKey(entry.getClassName())) {
				ArchiveFileEntry2 afe = new ArchiveFileEntry2();
				afe.isClass = true;
				afe.size = (int) new File(key).length(); 
				afe.constantPoolSize = entry.constantPool.size();
				afe.hasMain = entry.isMainClass();
				afe.name = entry.getClassName();
				afe.filePath = key;
				this.archiveFiles.put(key, afe);
			}
		}
		System.out.println();
	}
	
	/**
	 * Returns a new list in HashMap order, so callers can change it without touching the map.
	 */
	public List getArchiveFiles() {
		return new ArrayList(
				this.archiveFiles.values());
	}

	public String getWarnings() {
		return null;
	}

	public boolean isReferenced(IArchiveFile arcf) {
		return referencedNames.contains(arcf.getName());
	}
	
}
