package velsato.util.project;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.editor.ProfileStub;
import velsato.util.file.File;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;

/**
 * 
 * The ArchiveProjectLayer holds the files of a project that is stored in an
 * archive file.<br>
 * 
 * The layer works in two modes:<br>
 * CLASSES_MODE (class content) and ARCHIVE_MODE (archive file without
 * class content).<br>
 * If the archive layer is in CLASSES_MODE it holds (returns) the class files
 * of the archive file pool.
 * 
 * 
 */
public class ArchiveProjectLayer extends AbstractProjectLayer {

	/** The unique identifier for this Layer*/
	public static final String ID = "archive";

	/**
	 * If the layer is in classes_Mode, the layer returns together with the
	 * getEntries() method a list of classes contained in the layer.
	 */
	public final static int CLASSES_MODE = 1;
	/**
	 * If the layer is in archive_mode, the layer returns together with the
	 * getEntries() method the given archive file.
	 */
	public final static int ARCHIVE_MODE = 2;
	/** The layer mode, which is either classes or archive mode*/
	private int mode;
	/** If the layer is in archive_mode the imageFile points to the given
	 archive file*/
	private File imageFile;
	/** The given jar file. If null, then ignored.*/
	private File backupFile;
	/**
	 * The created pool from Archives. Can be <code>null</code> if no pool set.
	 */
	public IArchiveFilePool projectPool;
	/** Maps the project files to their archive file entries.*/
	public Hashtable m_fileEntries = new Hashtable();

	public Hashtable m_archives = new Hashtable();

	private List mainClasses = new ArrayList();

	/**
	 * Returns the layer MODE
	 * 
	 * @return int the MODE of the layer either archive or classes mode.
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#setFiles(List)
	 */
	@Override
	public void setFiles(List files) throws ProjectException {
		// Old entries and archive names are dropped and the pool is released before the new list
		// is read, so nothing from an earlier pool or file list survives. imageFile and backupFile
		// are cleared here too.
		m_fileEntries.clear();
		m_archives.clear();
		imageFile = null;
		backupFile = null;
		if (projectPool != null) {
			projectPool = null;
		}
		// Add the new archive file.
		if (files != null) {
			// A null list skips this block entirely, so the mode stays as it was.
			mode = CLASSES_MODE;
			File file;
			for (int i = 0; i < files.size(); i++) {
				file = (File) files.get(i);
				file.setTemporary(false);
				file.setFileContainer(project);
				// If several files have the archive type, the last one in the list becomes
				// imageFile. The same applies to jar files and backupFile.
				if (ID.equals(file.getType())) {
					imageFile = file;
					mode = ARCHIVE_MODE;
					// The archive name is the file's plain name, so two files with equal names
					// share one archive name.
					m_archives.put(file, file.getName());
				} else if ("jar".equals(file.getType())) {
					backupFile = file;
					mode = ARCHIVE_MODE;
					m_archives.put(file, file.getName());
				}
			}
			// A jar file alone sets ARCHIVE_MODE too. It still has to pass the imageFile check
			// below.
			if (mode == ARCHIVE_MODE) {
				// Test if the file can be added.
				if (imageFile == null || !imageFile.exists()) {
					throw new ProjectException(
						m_resourceBundle
							.getString("error.archive.file.not.found")
							.replaceAll("<project>", project.getName())
							.replaceAll(
								"< archive>",
								imageFile != null
									? imageFile
										.getAbsolutePath()
										.replace('\\', '/')
									: "null"));
				}
				// A ProfileStub counts as having no device, the same as a null profile.
				if (project.getProfile() == null
					|| (project.getProfile() instanceof ProfileStub)) {
					throw new ProjectException(
						m_resourceBundle
							.getString(
								"error.device.for.archive.not.found")
							.replaceAll("<project>", project.getName()));
				}
			}
		}
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getFiles()
	 */
	@Override
	public List getFiles() {
		Vector files = new Vector();
		if (imageFile != null) {
			files.add(imageFile);
		}
		if (backupFile != null) {
			files.add(backupFile);
		}
		return files;
	}

	/**
	 * Checks if the file is referenced by other java files.
	 * 
	 * @param file
	 *            File to check.
	 * @return <CODE>true</CODE> if it is referenced by another file.
	 */
	public boolean isReferenced(File file) {
		if (mode == CLASSES_MODE) {
			IArchiveFile fileEntry =
				(IArchiveFile) m_fileEntries.get(file);
			return project.getArchiveFilePool().isReferenced(fileEntry);
		}
		// Outside CLASSES_MODE every file counts as referenced.
		return true;
	}

	/**
	 * Checks if the file is the main class of a project.
	 * 
	 * @param file
	 *            File to check.
	 * @return <CODE>true</CODE> if it is the main class of the project.
	 */
	public boolean isMainClass(File file) {
		String maiClassName = project.getMainClassName();
		if (maiClassName == null) {
			return false;
		}
		if (mode == CLASSES_MODE) {
			IArchiveFile fileEntry =
				(IArchiveFile) m_fileEntries.get(file);
			// The entry's name must equal the project's main class name exactly.
			return fileEntry.getName().equals(maiClassName);
		}
		return false;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#addFiles(List)
	 */
	@Override
	public List addFiles(List files) throws ProjectException {
		return null;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#removeFiles(List)
	 */
	@Override
	public void removeFiles(List files) {
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getDomain()
	 */
	@Override
	public String getDomain() {
		return "archive";
	}

	/**
	 * Returns the class files of the layer in CLASSES_MODE.
	 * If the layer is not in CLASSES_MODE then it returns
	 * the given archive file, or else the given jar file.
	 * @see velsato.util.project.IProjectLayer#getEntries()
	 */
	@Override
	public List getEntries() {
		Vector entries = new Vector();
		if (mode == CLASSES_MODE) {
			Set fileKey = m_fileEntries.keySet();
			for (Iterator iter = fileKey.iterator(); iter.hasNext();) {
				File key = (File) iter.next();
				entries.add(key);
			}
		} else {
			// Only one file is returned, with imageFile taking precedence. getFiles returns both
			// files.
			if (imageFile != null) {
				entries.add(imageFile);
			} else if (backupFile != null) {
				entries.add(backupFile);
			}
		}
		return entries;
	}

	/**
	 * Returns the package name of the given file in the classes
	 * mode, otherwise null.
	 */
	public String getPackage(File file) {
		if (file == null) {
			return null;
		}
		if (mode == CLASSES_MODE) {
			IArchiveFile archiveFile =
				(IArchiveFile) m_fileEntries.get(file);
			String packageName = null;
			String name = archiveFile.getName();
			// The package is everything before the last '.' or '/'. For example, "a/b/C" gives i =
			// 3 and "a.b", while "C" gives -1 and null. A separator at index 0 also gives null.
			int i =
				Math.max(
					name.lastIndexOf("."),
					name.lastIndexOf("/"));
			if (i > 0) {
				packageName =
					name.substring(0, i).replaceAll("/", ".");
			}
			return packageName;
		}
		return null;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#exists(File)
	 */
	public boolean exists(File file) {
		if (file == null) {
			return false;
		}
		if (mode == CLASSES_MODE) {
			// In ARCHIVE_MODE any non-null file counts as existing.
			return file.exists();
		}
		return true;
	}

	public boolean isClass(File file) {
		if (file == null) {
			return false;
		}
		if (mode == CLASSES_MODE) {
			IArchiveFile archiveFile =
				(IArchiveFile) m_fileEntries.get(file);
			return archiveFile.isClass();
		}
		// Outside CLASSES_MODE the result depends only on the ".class" suffix of the file name.
		return file.getName().endsWith(".class");
	}

	public boolean isInterface(File file) {
		if (file == null) {
			return false;
		}
		if (mode == CLASSES_MODE) {
			IArchiveFile archiveFile =
				(IArchiveFile) m_fileEntries.get(file);
			return archiveFile.isInterface();
		}
		return false;
	}

	public boolean isAbstract(File file) {
		if (file == null) {
			return false;
		}
		if (mode == CLASSES_MODE) {
			IArchiveFile archiveFile =
				(IArchiveFile) m_fileEntries.get(file);
			return archiveFile.isAbstract();
		}
		return false;
	}

	public boolean hasMainMethod(File file) {
		if (mode == CLASSES_MODE) {
			IArchiveFile archiveFile =
				(IArchiveFile) m_fileEntries.get(file);
			return archiveFile.hasMainMethod();
		}
		return false;
	}

	/**
	 *  Does nothing for this layer.
	 */
	@Override
	public void update(boolean clearCacheBefore) {
	}

	/**
	 * Returns <CODE>true</CODE> if the layer holds an archive file.
	 */
	public boolean isBackup() {
		if (imageFile != null) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the archive file.
	 */
	public File getBackupFile() {
		// This returns imageFile, not backupFile. The jar file is only reachable through getFiles
		// or getEntries.
		return imageFile;
	}

	/**
	 * Returns a vector with all archive names managed by this
	 * ArchiveProjectLayer.<br>
	 * 
	 * @return A Vector which containing all the names of the archives
	 *		   managed by this ProjectLayer. If none present the Vector is
	 *		   empty.
	 *  
	 */
	public Vector getArchiveNames() {
		// Several files can map to the same name, and setProjectPool maps all of them to the
		// project name. The contains check removes the duplicates. The order follows Hashtable
		// iteration and is unspecified.
		Iterator names = m_archives.values().iterator();
		Vector result = new Vector();
		while (names.hasNext()) {
			Object name = names.next();
			if (!result.contains(name)) {
				result.add(name);
			}
		}
		return result;
	}

	/**
	 * Returns the IEditableContents in the given archive if given.
	 * 
	 * @param archive
	 *            The name of the archive, or null for all entries.
	 * @return The IEditableContents found in the given archive.
	 *
	 */
	public IEditableContent[] getEditableContents(String archive) {
		List result = new ArrayList();
		List files = getEntries(archive);
		for (Iterator i = files.iterator(); i.hasNext();) {
			// Files for which no content is created are skipped, so the array holds only non-null
			// contents.
			IEditableContent content = createEditableContent((File) i.next());
			if (content != null) {
				result.add(content);
			}
		}
		IEditableContent[] contents = new IEditableContent[result.size()];
		result.toArray(contents);
		return contents;
	}

	/**
	 * Return the virtual Entries associated with the Archive.
	 * 
	 * @param archiveName
	 *            The name of the Archive to return or null if all entries
	 *            are returned.
	 */
	public List getEntries(String archiveName) {
		if (archiveName == null) {
			return getEntries();
		}
		Vector files = new Vector();
		Enumeration archives = m_archives.keys();
		while (archives.hasMoreElements()) {
			File file = (File) archives.nextElement();
			// Hashtable rejects null values, so every stored name is non-null and equals is safe.
			String currentArchiveName = (String) m_archives.get(file);
			if (currentArchiveName.equals(archiveName)) {
				files.add(file);
			}
		}
		return files;
	}

	/**
	 * Return the Archive name from an specific File.
	 * 
	 * @param file
	 *            The file which is in the archive.
	 * @return The name for the archive or <code>null</code> if no archive
	 *         is associated with that File.
	 */
	public String getArchiveName(File file) {
		return (String) m_archives.get(file);
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getSucceedingLayerDomain()
	 */
	@Override
	public String getSucceedingLayerDomain() {
		return null;
	}

	/**
	 * Sets the archive file pool and fills the entries from its archive
	 * files. Each entry is associated with the name of the project.
	 */
	public void setProjectPool(IArchiveFilePool pool) {
		logger.debug(getDomain() + " setProjectPool(" + pool + ")");
		projectPool = pool;
		m_fileEntries.clear();
		m_archives.clear();
		mainClasses.clear();
		// The pool must not be null, because it is dereferenced here right after being stored.
		List files = projectPool.getArchiveFiles();
		IArchiveFile entry;
		File projectFile;
		for (Iterator i = files.iterator(); i.hasNext();) {
			entry = (IArchiveFile) i.next();
			// Other methods look entries up by File, so the File they pass must match this key for
			// the lookup to succeed.
			projectFile = new File(entry.getFilePath());
			m_fileEntries.put(projectFile, entry);
			// Every entry is filed under the project name, so getArchiveNames then returns just
			// that one name.
			m_archives.put(projectFile, project.getName());
		}
		// The event is fired only after both maps are rebuilt, so listeners see the new entries.
		fireProjectEvent(
			new ProjectEvent(
				project,
				this,
				2));
	}

	/**
	 * Returns the containing pool.
	 *
	 */
	public IArchiveFilePool getArchiveFilePool() {
		return projectPool;
	}

	/**
	 * This layer has no build command.
	 * 
	 * @see velsato.util.project.AbstractProjectLayer#getBuildCommand()
	 */
	@Override
	public IBuildCommand getBuildCommand() {
		return null;
	}

	@Override
	public List replaceFiles(List sourceFiles) throws ProjectException {
		return null;
	}

	@Override
	public List getSupportedFileFormats() {
		return null;
	}

	@Override
	public void removeEditableContents(List packageFragments) throws ProjectException {
	}

	@Override
	public File addInternal(Object source) {
		return null;
	}

	@Override
	public String getDefaultDirectory() {
		return null;
	}

	/**
	 * @see velsato.util.project.IProjectLayer#getIndex()
	 */
	@Override
	public int getIndex() {
		return 0;
	}

}
