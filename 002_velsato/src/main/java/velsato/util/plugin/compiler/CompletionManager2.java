/*
 * Fills the project's archive pool from the compiled classes and, when a main class is set, has
 * the pool build an archive starting from that class's file. Built-in libraries are set first.
 * Then a classpath is assembled in this order: class directories, existing project libraries, the
 * project folder, its bin folder and the profile's device libraries. The class files come last.
 * getWarnings then returns either the pool's warnings or the message of an exception thrown while
 * building.
 */
package velsato.util.plugin.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.editor.DirectoryConfig;
import velsato.editor.JavaClassItem;
import velsato.editor.ProfileStub;
import velsato.util.library.Library;
import velsato.util.plugin.linker.IArchiveFilePool;
import velsato.util.profile.Profile;
import velsato.util.project.ArchiveProjectLayer;
import velsato.util.project.ClassesProjectLayer;
import velsato.util.project.Project;
import velsato.util.project.ProjectException;

/**
 * Mit Hilfe dieser Klasse wird ein Projekt auf Vollstattigkeit geprueft und
 * die Ausgabe in ein Jar-Archiv erzeugt.
 *
 * Traversiert die Klassenhierarchie von einer bestimmten Main-Classe aus
 * und erzeugt daraus ein Archiv.
 *
 */
public class CompletionManager2 {

	/**
	 * Written only by runs that reach the archive step. A missing or stub profile, or a missing
	 * classes layer, leaves the previous value in place.
	 */
	private String warnings;
	
	public void complete(Project currentProject) throws ProjectException {
		Profile p = currentProject.getProfile();
		if (p != null && !(p instanceof ProfileStub)) {
			ClassesProjectLayer classesLayer = (ClassesProjectLayer) currentProject
					.getProjectLayer("classes");
			ArchiveProjectLayer archiveLayer = (ArchiveProjectLayer) currentProject
					.getProjectLayer("archive");
			if (classesLayer == null) {
				return;
			}
			List in = classesLayer.getEntries();
			JavaClassItem mainClassItem = classesLayer.getMainClass();
			String devicelibDir = DirectoryConfig
					.getDirectory("devicelib");

			IArchiveFilePool archiveFilePool = currentProject
					.getArchiveFilePool();

			/* Built-In */
			List tmp = new ArrayList();
			String builtIn;
			// The built-in API name is resolved under the devicelib directory. If there is no
			// name, or resolution fails, the pool receives an empty list.
			if ((builtIn = p.getBuiltInApi()) != null) {
				try {
					File file = new File(devicelibDir, builtIn)
							.getCanonicalFile();
					tmp.add(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			archiveFilePool.setBuiltInLibraries(tmp);
			/* END Built-In */

			/* Classpath */
			List classpath = new ArrayList();
			// Each class file adds its parent directory once. The main class's directory goes to
			// the front when first seen. For example, entries a/X then b/Main, where Main is the
			// main class, give [b, a].
			for (int i = 0; i < in.size(); i++) {
				velsato.util.file.File inFile = (velsato.util.file.File) in
						.get(i);
				File file = inFile.getParentFile();
				if (!classpath.contains(file)) {
					if (mainClassItem != null
							&& inFile.equals(mainClassItem.getFile())) {
						classpath.add(0, file);
					} else {
						classpath.add(file);
					}
				}
			}

			Hashtable libs = currentProject.getLibraries();
			if (libs != null) {
				for (Iterator iterator = libs.keySet().iterator(); iterator
						.hasNext();) {
					Library library = (Library) libs
							.get((String) iterator.next());
					if (library != null && library.exists()) {
						File file = new File(library.getPath());
						if (file.exists() && !classpath.contains(file)) {
							classpath.add(file);
						}
					}
				}
			}
			String path = currentProject.getPath();
			// The project folder and its bin subfolder are added after libraries. Either is
			// skipped silently if it cannot be made canonical.
			if (!path.endsWith(File.separator)) {
				path = path + File.separator;
			}
			try {
				File file = new File(path).getCanonicalFile();
				classpath.add(file);
			} catch (IOException e) {
			}
			File file = new File(path, "bin");
			try {
				file = file.getCanonicalFile();
				classpath.add(file);
			} catch (IOException e1) {
			}

			List libraryNamesList;
			if ((libraryNamesList = p.getLibraryNames()).size() > 0) {
				for (int i = 0; i < libraryNamesList.size(); i++) {
					try {
						File devicelib = new File(devicelibDir, libraryNamesList
								.get(i).toString()).getCanonicalFile();
						classpath.add(devicelib);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			archiveFilePool.setLibraries(classpath);
			/* END Classpath */

			try {
				// The pool receives a copy of the entries. Without a main class no archive is
				// built, yet the warnings and the archive layer's pool are still set.
				archiveFilePool.setFiles(new ArrayList(in));
				if (mainClassItem != null) {
					archiveFilePool.createArchive(mainClassItem.getFile());
				}
			} catch (Exception e) {
				e.printStackTrace();
				warnings = e.getMessage();
				return;
			}
			warnings = archiveFilePool.getWarnings();
			if (archiveLayer != null) {
				archiveLayer.setProjectPool(archiveFilePool);
			}
		}
	}
	
	public String getWarnings(){
		return warnings;
	}
}
