package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The ClassFileSet is a set of coherent classes.
 * 
 * All data belonging to a set are stored together in a Hashtable.
 */
public final class ClassFileSet {

	/**
	 * The classes added to this set, by name.
	 */
	private Hashtable classesByName = new Hashtable();

	/**
	 * All other classes that are in the class path but not in the set.
	 */
	private Hashtable pathClassesByName;

	/**
	 * The classes of this set in the order they were added.
	 */
	public List orderedClasses = new ArrayList();

	/**
	 * The classpath of this set or the classfile if the set contains only one
	 * file.
	 */
	public File root;

	/**
	 * Create an empty ClassFileSet. Files can be assigned later.
	 */
	public ClassFileSet() {
	}

	/**
	 * Create a new class file set from the classes found at the given root.
	 * 
	 * @param root
	 *            the directory where to look for other class files
	 * @exception IdeException8
	 *                if files could not be loaded
	 */
	public ClassFileSet(File root) throws IdeException8 {
		// Loads the class path at root but adds no classes to the set.
		this(null, root);
	}

	/**
	 * Create a new class file set and get data from the given classes.
	 * 
	 * @param classes
	 *            the classes to add or null if no class file will be added
	 * @param root
	 *            the directory where to look for other class files or null if
	 *            no path is given
	 * @exception IdeException8
	 *                if files could not be loaded
	 */
	public ClassFileSet(List classes, File root) throws IdeException8 {
		this();
		// The root is stored before loading so the set keeps it even if load throws.
		this.root = root;
		if (root != null) {
			// The class path is loaded before the given classes are added. find checks the set's
			// own classes first, so an added class shadows a path class of the same name.
			load(root);
		}
		if (classes != null) {
			Iterator it = classes.iterator();
			while (it.hasNext()) {
				ClassFile cf = (ClassFile) it.next();
				add(cf);
			}
		}
	}

	/**
	 * Load all classes (*.class) from the given directory or JAR file into
	 * the class path classes of this set.
	 * 
	 * @param root
	 *            the directory or JAR file where the classes are located
	 * @exception IdeException8
	 *                if the file does not exist, is no JAR or can not be read
	 */
	private void load(File root) throws IdeException8 {
		this.root = root;

		// Each load replaces the path classes, so only the latest root's classes can be found.
		pathClassesByName = new Hashtable();

		if (root == null) {
			return;
		}
		try {
			// Subdirectories are visited breadth first, with the list used as a queue. Only the
			// class files go into the table.
			if (root.isDirectory()) {
				List dirs = new ArrayList();
				// start with the first directory
				dirs.add(root);
				while (!dirs.isEmpty()) {
					// get the directory from the collection
					File dir = (File) dirs.get(0);
					dirs.remove(0);
					// evaluate the files and append new directories to the
					// collection
					File[] files = dir.listFiles();
					if (files == null) {
						throw new IOException(dir.toString());
					}
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							dirs.add(files[i]);
						} else if (files[i].getName().endsWith(".class")) {
							ClassFile c = new ClassFile(files[i], true);
							// Keyed by the parsed class name, so a later file with the same name
							// replaces an earlier one.
							pathClassesByName.put(c.simpleName, c);
						}
					}
				}
			} else if (root.exists() && root.getName().endsWith(".jar")) {
				String canonicalPath = root.getCanonicalPath();
				ZipFile archive = new ZipFile(root);
				try {
				String separator = System.getProperty("file.separator");
				// add each class entry of the archive
				for (Enumeration entries = archive.entries(); entries
						.hasMoreElements();) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String name = entry.getName();
					if (name.endsWith(".class")) {
						// The entry is addressed as the canonical archive path plus separator plus
						// entry name, e.g. "/lib/x.jar" + "/" + "a/B.class".
						ClassFile c = new ClassFile(canonicalPath + separator
								+ name, true);
						// Archive entries whose comment is exactly "H" are loaded read-only.
						if ("H".equals(entry.getComment())) {
							c.setReadOnly(true);
						}
						pathClassesByName.put(c.simpleName, c);
					}
				}
				} finally {
					archive.close();
				}
			} else {
				throw new IdeException8(Messages
						.getMessage("could.not.find.file")
						+ "\n" + root);
			}
		} catch (IOException ioe) {
			// Read errors are rethrown with the root appended to the message so the user sees
			// which file failed.
			throw new IdeException8(Messages.getMessage("error.using.file") + "\n" + root, ioe);
		} catch (ConfigurationException e) {
			throw new IdeException8(e);
		} catch (ClassFileLoadException e) {
			throw new IdeException8(e);
		}
	}

	/**
	 * Add an additional ClassFile to the set
	 * 
	 * @param c
	 *            the class to add
	 */
	public final void add(ClassFile c) {
		classesByName.put(c.simpleName, c);
		// Adding a class that is already present moves it to the end of the order instead of
		// listing it twice.
		if (orderedClasses.contains(c)) {
			orderedClasses.remove(c);
		}
		orderedClasses.add(c);
	}

	/**
	 * Remove a ClassFile from this set
	 * 
	 * @param c
	 *            the class to remove
	 */
	public final Object remove(ClassFile c) {
		Object result;
		// The map entry is removed by name, but the list entry is removed by the object itself
		// (equals).
		result = classesByName.remove(c.simpleName);
		orderedClasses.remove(c);
		return result;
	}

	/**
	 * Gets a list containing the names of all classes in this set
	 * 
	 * @return the list of class names with removed trailing .class
	 */
	public final List getAllClassNames() {
		// Returns the unresolved references of all classes, without duplicates.
		List result = collectClassNames(false);
		return result;
	}

	/**
	 * Gets a list containing the names of all classes in this set
	 * 
	 * @param addInfo
	 *            mark the classes who references the classes
	 * @return the list of class names with removed trailing .class
	 */
	private List collectClassNames(boolean addInfo) {
		List result = new ArrayList();
		Enumeration e = classesByName.elements();
		while (e.hasMoreElements()) {
			ClassFile c = (ClassFile) e.nextElement();
			ClassFile x = null;
			try {
				// A fresh copy is parsed to check validity. Parse failures leave x null and count
				// as invalid.
				x = new ClassFile(c);
			} catch (ConfigurationException e1) {
			} catch (ClassFileLoadException e1) {
			}
			if (x == null || !x.parsed) {
				// Invalid or unreadable classes are locked and contribute no names.
				c.lock();
			} else {
				List refs = findUnresolvedNames(c);
				if (!addInfo) {
					Iterator i = refs.iterator();
					while (i.hasNext()) {
						String s = (String) i.next();
						// Without addInfo each name appears once. With addInfo a name repeats once
						// per referencing class.
						if (!result.contains(s)) {
							result.add(s);
						}
					}
				} else {
					Iterator i = refs.iterator();
					while (i.hasNext()) {
						String s = (String) i.next();
						result.add(s + "\t (" + c.simpleName + ")");
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get all classes referenced but not present overall.
	 * <p>
	 * The classes referenced are not checked for consistance, they are only
	 * searched by their name.
	 * 
	 * @param classFile
	 *            the class to search
	 * @return the list with names stripped of their trailing ".class"
	 */
	public final List findUnresolvedNames(ClassFile classFile) {
		List result = new ArrayList();
		// check all references
		List l = classFile.getReferencedClasses();
		Iterator i = l.iterator();
		while (i.hasNext()) {
			String n = (String) i.next();
			// Check this class in the considered ClassFileSet
			ClassFile refCls = find(n);
			if (refCls == null) {
				result.add(n);
			} else {
				try {
					// A class that is found still counts as unresolved if a fresh parse of it is
					// invalid or throws.
					if (!(new ClassFile(refCls)).parsed) {
						result.add(n);
					}
				} catch (ConfigurationException e) {
					result.add(n);
				} catch (ClassFileLoadException e) {
					result.add(n);
				}
			}
		}
		return result;
	}

	/**
	 * Find a class in this set and return it
	 * 
	 * @param name
	 *            the classname to find
	 * @return the class of null if not found
	 */
	public final ClassFile find(String name) {
		ClassFile c = (ClassFile) classesByName.get(name);
		// Classes in the set take precedence over class path classes.
		if (c == null && pathClassesByName != null) {
			c = (ClassFile) pathClassesByName.get(name);
		}
		return c;
	}

	/**
	 * Find a class in this set or in the additional classes and return it
	 * 
	 * @param name
	 *            the classname to find
	 * @return the class of null if not found
	 */
	public final ClassFile findAndLoad(String name) {
		ClassFile c = (ClassFile) classesByName.get(name);
		if (c == null && pathClassesByName != null) {
			c = (ClassFile) pathClassesByName.get(name);
			// A deferred path class is moved into the set and made writable. Other path classes
			// are returned without being added.
			if (c != null && c.readOnly) {
				add(c);
				c.setReadOnly(false);
			}
		}
		return c;
	}

	/**
	 * Try to link all classes
	 * 
	 * @return true if all classes could be linked
	 */
	public final boolean isValid() {
		// Validity is decided by a prelink of the whole set.
		return ClassLinker.prelink(this);
	}

}
