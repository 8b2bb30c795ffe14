package velsato.ide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.plugin.linker.IArchiveFilePool;

/**
 * Archive file pool that resolves class dependencies to automatically include
 * the referenced library classes.
 */
public class ArchiveFileCollector implements IArchiveFilePool {
	/**
	 * list of all java class files requested to be included.
	 */
	private List files;

	/**
	 * list of archive file entries. List of entries that has to be written into the 
	 * destination jar.
	 */
	private List archiveFiles = new ArrayList();

	/**
	 * built-in class libraries
	 */
	private List builtInLibraries;
	
	/**
	 * The libraries to include (folders or jar files).
	 */
	private List libraries;

	// ###############################################################################################################
	// Internal communication
	// ###############################################################################################################
	// (set from within createArchive-Method)

	/**
	 * list of filenames referenced by the classfile set, set during jar output
	 * generation
	 */
	private HashSet referencedFiles = new HashSet();	

	/**
	 * Warnings resulting from the last createArchive-call
	 */
	private String warnings;
	
	/**
	 * sets a list of all java class files to be included in the archive. The list
	 * passed is copied.
	 */
	public void setFiles(List files) {
		// The list is copied, so later changes to the caller's list do not affect the next
		// createArchive.
		this.files = new ArrayList(files);
	}
	
	
	// ###############################################################################################################
	// Configuration
	// ###############################################################################################################

	public void setBuiltInLibraries(List builtInLibraries) {
		this.builtInLibraries = new ArrayList(builtInLibraries);
	}
	
	/**
	 * gets the list of built in classes
	 */
	public List getBuiltInLibraries() {
		return this.builtInLibraries;
	}
	
	/**
	 * sets the list of libraries to be included
	 */
	public void setLibraries(List libraries) {
		this.libraries = new ArrayList(libraries);
	}
	
	public List getLibraries() {
		return libraries;
	}
	
	// ###############################################################################################################
	// Operation
	// ###############################################################################################################
	public void createArchive(File pointOfEntry) throws IOException {
		// All per-call state is reset, so entries, references and warnings reflect only the latest
		// call.
		archiveFiles.clear();
		// clearing basic dependencies
		referencedFiles.clear();
		warnings = "";
			
		// building link
		ClassFileSet classLinker;
		
		classLinker = buildClassLinker();
		// If the linker cannot be built, the call ends with an empty archive and no warnings.
		if (classLinker == null)
			return;
		List classesList = classLinker.getAllClassNames();
		
		// obtendo todas as classes built in
		List builtIn = new ArrayList();
		// setBuiltInLibraries must be called before createArchive, because this field is
		// dereferenced without a null check.
		final Iterator bultInIt = this.builtInLibraries.iterator();
		while (bultInIt.hasNext()) {
			final List builtInNames = listClassNames((File) bultInIt.next());
			if (builtInNames != null)
				builtIn.addAll(builtInNames);
		}
		
		// retira aquelas sendo jas builtin
		List requestedClasses = new ArrayList();
		List orderedClassesList = new ArrayList(classLinker.orderedClasses);
		// Classes not marked included are removed. The i-- compensates for the shift after each
		// removal.
		for (int i = 0; i < orderedClassesList.size(); i++)
			if (!((ClassFile) orderedClassesList.get(i)).ignored) {
				orderedClassesList.remove(i);
				i--;
			}

		// obtendo fontes atuais
		requestedClasses.addAll(getClassPaths(orderedClassesList));
		// retirando nomes associados a referencias a builtin do conjunto
		requestedClasses.addAll(builtIn);
		// removendo estas classes dos conjuntos de verificação
		classesList.removeAll(requestedClasses);
		
		// ###########################
		// resolving package links... 
		// ###########################

		String notFound = "";
		int notFoundCount = 0;
		// This cache maps a relative class path with platform separators to the file found for it.
		// It is filled with every class of each jar scanned.
		Hashtable foundClassesTable = new Hashtable(1000);
		// class files already written as archive entries while resolving library links
		HashSet addedClasses = new HashSet();

		// Fill classlistPool for further operations
		List libList = new ArrayList(this.libraries);

		// processando...
		while (!classesList.isEmpty()) {
			// unificando separadores do sistema
			String currentCandidate = (String) classesList.get(0);
			int removePoint = 0;
			classesList.remove(removePoint);
			// The name is marked requested before it is resolved, so it is never queued again,
			// even if it is not found.
			requestedClasses.add(currentCandidate);

			// For example, "a/b/C" becomes "a/b/C.class" with '/' replaced by the platform
			// separator.
			String currentClassName = currentCandidate.replace('/',
					File.separatorChar)
					+ ".class";

			// consultando o cache das classes já vistas em jars
			String tmpClassDir = (String) foundClassesTable.get(currentClassName);
			boolean found = tmpClassDir != null;
			// procurando em libs
			int currentLibraryIndex = 0;
			while (!found && currentLibraryIndex < libList.size()) {
				String currentJarFileName = ((File) libList
						.get(currentLibraryIndex)).toString();
				// caso a biblioteca seja uma pasta, procurar o arquivo da classe
				if (!currentJarFileName.endsWith(".jar")) {
					File currentClassFile = new File(currentJarFileName, currentClassName);

					if (currentClassFile.exists()) {
						found = true;
						tmpClassDir = currentClassFile.getAbsolutePath();
					}
					else {
						// agora está em uma pasta. O nome
						// precisa ser derivado do nome completo.
						int firstSlash = currentClassName
								.lastIndexOf(File.separator);
						String bareName = currentClassName
								.substring(firstSlash + 1);
						currentClassFile = new File(currentJarFileName, bareName);

						// se a classe commo nome isolado existe,
						// corte no
						// nome bruto.
						if (currentClassFile.exists()) {
							// The bare-name match is accepted only if the folder path ends with
							// the package path. For example, folder ".../a/b" matches class
							// "a/b/C".
							if (firstSlash > 0) {
								String currentPartialClassName = currentClassName
										.substring(0, firstSlash);
								// a biblioteca ParticularTorCliente.jar não pode
								// ser associada a uma dependencia a uma classe
								// chamada Cliente! trata-se do mesmo nome isolado.
								// porém, o diretorio nunca vai parecer com esta terminação!
								String currentJarFileNameFormated = currentJarFileName;
								// A trailing separator is stripped so the endsWith comparison can
								// match.
								if (currentJarFileNameFormated.endsWith(File.separator))
									currentJarFileNameFormated = currentJarFileNameFormated
											.substring(0, currentJarFileNameFormated
													.length() - 1);
								// eh igual! use isso
								if (currentJarFileNameFormated
										.endsWith(currentPartialClassName)) {
									found = true;
									tmpClassDir = currentClassFile.getAbsolutePath();
								}
							}
							else {
								found = true;
								tmpClassDir = currentClassFile.getAbsolutePath();
							}
						}
					}
				}
				// bibliotecas jar: varrendo o conteúdo
				else {
					try {
						File currentJarFile = new File(currentJarFileName);
						if (currentJarFile.exists()) {
							final JarFile jarFile = new JarFile(currentJarFileName);
							final Enumeration entries = jarFile.entries();
							while (entries.hasMoreElements()) {
								// obtendo entrada em questao
								ZipEntry currentZipFileEntry = (ZipEntry) entries
										.nextElement();
								// excluindo outros arquivos
								if (!currentZipFileEntry.getName().endsWith(
										".class"))
									continue;

								// adiciona ao cache atual
								String nome = currentZipFileEntry.getName()
										.replace('/', File.separatorChar);
								// Every class in the jar is cached, so later candidates resolve
								// without rescanning. The stored value keeps the entry's '/'
								// separators after the jar path.
								foundClassesTable.put(nome, currentJarFile
												.getAbsolutePath()
												+ File.separator
												+ currentZipFileEntry.getName());
								// ponto de parada
								if (!found && nome.equals(currentClassName)) {
									// The first match is kept, but the scan continues so the cache
									// is filled.
									found = true;
									tmpClassDir = currentJarFile
											.getAbsolutePath()
											+ File.separator
											+ currentZipFileEntry.getName();
								}
							}
							jarFile.close();
						}
						// biblioteca considerada varrida
						// removendo da lista temporária
						libList.remove(currentLibraryIndex);
						currentLibraryIndex--;
					}
					// falhas de leitura são ignoradas
					catch (Exception f) {
					}
				}
				
				// próxima lib
				currentLibraryIndex++;
			}

			// Adding entry to the archive if found and queueing the
			// names it still references
			if (found) {
				try {
					// Creating class file
					final ClassFile currentFile = new ClassFile(tmpClassDir);
					final ArchiveFileEntry serializedEntry = new ArchiveFileEntry(
							currentFile);
					archiveFiles.add(serializedEntry);
					addedClasses.add(currentFile);
					classLinker.add(currentFile);
					// New names are queued unless they are already requested or pending. Each name
					// is therefore handled at most once, and the loop ends.
					List nnames = classLinker.findUnresolvedNames(currentFile);
					nnames.removeAll(requestedClasses);
					nnames.removeAll(classesList);
					classesList.addAll(nnames);
				} catch (Exception exn) {
					exn.printStackTrace();
					++notFoundCount;
					if (notFoundCount < 30)
						notFound += "\n" + currentCandidate;
				}
			}
			else {
				++notFoundCount;
				// Only the first 29 missing names are listed in the warning.
				if (notFoundCount < 30)
					notFound += "\n" + currentCandidate;
			}
		}

		// add all mccontroller classes linked
		final Iterator allClassesLinked = classLinker.orderedClasses.iterator();
		// The linker's ordered classes are appended after the entries found in libraries,
		// skipping those already added.
		while (allClassesLinked.hasNext()) {
			try {
				final ClassFile linkedClass = (ClassFile) allClassesLinked.next();
				if (!addedClasses.contains(linkedClass))
					archiveFiles.add(new ArchiveFileEntry(linkedClass));
			} catch (IOException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
		
		// liberando cache
		foundClassesTable.clear();
		
		// avisando
		if (notFoundCount > 0) {
			warnings = "Could not find classes\n"+notFound;
			if (notFoundCount >= 30)
				warnings += "\n"+(notFoundCount - 29)+" more...";
			
		} 
		
		
		// marcando os arquivos referenciados a partir do ponto de entrada
		if(pointOfEntry != null) {
			try {//Marking referenced files
				markReferenced(new ClassFile(pointOfEntry),
							classLinker);
			} catch (ClassFileLoadException e) {
				// Linker errors become IOException, keeping only the message.
				throw new IOException(e.getMessage());
			} catch (ConfigurationException e) {
				throw new IOException(e.getMessage());
			}
		}
	}

	/**
	 * Builds up a ClassLinker for this project
	 * @return The classlinker class
	 */
	private ClassFileSet buildClassLinker() throws IOException {
		ClassFileSet tmpLinker;
		File classesPackage = null;
		// The first built-in library goes to the linker. It is null when there are none.
		if (builtInLibraries != null && builtInLibraries.size() > 0)
			classesPackage = (File) builtInLibraries.get(0);
		try {
			tmpLinker = new ClassFileSet(classesPackage);
		} catch (IdeException8 ex1) {
			return null;
		}

		// Collecting dependencies
		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				// Adding requested classes...
				File currentFile = (File) files.get(i);
				try {
					final ClassFile currentClassFile = new ClassFile(
							currentFile);
					tmpLinker.add(currentClassFile);
					// Supplied files are flagged as ignored after they are added to the linker.
					currentClassFile.ignored = true;
				}
				// catching exceptions ...
				catch (ConfigurationException ex) {
					throw new IOException(ex.getMessage());
				}
				catch (ClassFileLoadException ex) {
					throw new IOException(ex.getMessage());
				}
			}
		}
		return tmpLinker;
	}
	
	/**
	 * Gets the complete paths of all class files contained in the given list.
	 * @return A list containing the complete paths of all class files contained in the given list.
	 */
	private static List getClassPaths(List classesList) {
		List tmpList = new ArrayList();
		ClassFile currentClassFile;
		for (int i = 0; i < classesList.size(); i++) {
			currentClassFile = (ClassFile) classesList.get(i);
			tmpList.add(currentClassFile.fullName);
		}
		return tmpList;
	}
	
	/**
	 * @return a list of <code>ArchiveFileEntry<code>-Objects
	 */
	public List getArchiveFiles() {
		return archiveFiles;
	}

	/**
	 * @return the names of all class files contained within a given jar/zip file
	 * or folder, or null if none were found
	 * @param jarFileName a jar/zip file or a folder
	 */
	private static List listClassNames(File jarFileName) {
		// retorna arquivo-entries
		final List result = new ArrayList();
		if (jarFileName == null) return result; 
		try {
			// verificando se é arquivo / zip
			if (jarFileName.isFile()) {
				final JarFile jarFile = new JarFile(jarFileName);
				try {
				final Enumeration entries = jarFile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = (ZipEntry) entries.nextElement();
					String name = entry.getName();
					if (name.endsWith(".class")) {
						// Names keep '/' and drop the suffix; for example, "a/b/C.class" gives
						// "a/b/C". Directory results take the same form through the breadth-first
						// walk below.
						result.add(name.substring(0, name.lastIndexOf(".")));
					}
				}
				} finally {
					jarFile.close();
				}
			}
			// verificando se é um diretório
			else  { // directory: recursively collects all locally contained class files
				final File source = jarFileName;
				final List classPendingForSearch = new ArrayList();
				if (source.isDirectory()) {
					final String fileList[] = source.list();
					for (int i = 0; i < fileList.length; i++) {
						if (fileList[i].endsWith(".class")) {
							result.add(fileList[i].substring(0, fileList[i]
									.lastIndexOf(".")));
						}
						else if (new File(source, fileList[i]).isDirectory()) {
							classPendingForSearch.add(fileList[i]);
						}
					}
					String currentCandidate, files[];
					File currentFile;
					while (!classPendingForSearch.isEmpty()) {
						currentCandidate = (String) classPendingForSearch.get(0);
						int removePoint = 0;
						classPendingForSearch.remove(removePoint);
						files = new File(source, currentCandidate).list();
						for (int i = 0; i < files.length; i++) {
							if (files[i].endsWith(".class")) {
								result.add(currentCandidate.concat("/").concat(
										files[i].substring(0, files[i]
												.lastIndexOf("."))));
							}
							else if ((currentFile = new File(new File(source,
									currentCandidate), files[i])).isDirectory()) {
								classPendingForSearch.add(currentCandidate
										.concat("/").concat(files[i]));
							}
						}
					}
				}
			}
		} catch (IOException ioex) {
			// Callers get null, not an empty list, on an I/O error or when no classes are found. A
			// null argument gives an empty list.
			return null;
		}
		
		// empty result --> null
		if (result.isEmpty())
			return null;
		
		// non-empty
		return result;
	}

	public String getWarnings() {
		return this.warnings;
	}
	
	public boolean isReferenced(IArchiveFile file) {
		// The match is by entry name only.
		return referencedFiles.contains(file.getName());
	}
	//*********************************************************************************************************
	// Helper Methods
	//*********************************************************************************************************
	
	/**
	 * collects the root class and the classes it references that are known to the linker
	 * @param root
	 * @param classLinker
	 */
	private static List collectDependencies(ClassFile root, ClassFileSet classLinker){
		// actual imports that belong to the root.
		final List result = new Vector();
		// Only one level is collected: the root plus the direct references the linker knows.
		// Unknown names are skipped.
		if(root == null) return result;
		
		// start: add root to dependencies
		result.add(root);
	
		// collect actual imports
		final List rootImports = root.getReferencedClasses();
		for (final Iterator iter = rootImports.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			
			// consulting linker to check for classfile with given import names
			ClassFile ref = classLinker.find(name);
			if(ref != null){
				result.add(ref);
			}
		}
		
		return result;
	}
	
	/**
	 * The method does nothing if references are already recorded. createArchive clears them before
	 * calling it.
	 */
	private void markReferenced(ClassFile classPointer, ClassFileSet classLinker){
		
		// dependency referenceFiles association
		if(referencedFiles != null && !referencedFiles.isEmpty()) return;
		
		// a complete list of all dependencies of the app
		List classClosure = collectDependencies(classPointer, classLinker);
		
		// creating closure from collecting dependencies
		for (int i = 0; i < classClosure.size(); i++) {
			
			// lookup current
			final ClassFile actual = (ClassFile)classClosure.get(i);

			// direct dependencies of the current class
			List dependencies = collectDependencies(actual, classLinker);
			
			// classClosure grows while it is walked by index, so transitive dependencies are
			// visited too. The contains check stops cycles.
			for (final Iterator iter = dependencies.iterator(); iter.hasNext();) {
				final ClassFile dependency = (ClassFile) iter.next();
				
				// avoiding duplicates
				if(!classClosure.contains(dependency)){
					classClosure.add(dependency);
				}
			}	
		}
		
		// recording the names of all archive file entries contained in the closure
		for (final Iterator iter = archiveFiles.iterator(); iter.hasNext();) {
			ArchiveFileEntry archEntry = (ArchiveFileEntry) iter.next();
			// closure eventually contained
			if(classClosure.contains(archEntry.entry)){
				referencedFiles.add(archEntry.getName());
			}
		}
	}
	
}
