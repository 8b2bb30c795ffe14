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

/**
 * Linker for a VelsaTo/J application.
 * This class is capable of linking libraries and application classes into a single archive file.
 */
public class ProgramLinker implements IArchiveFilePool {

    /**
     * Stays null until setBuiltInLibraries, and the getter returns the list as given.
     */
    public List builtInLibraries = null;
    /**
     * Same order as builtInLibraries: a ZipResourceReader for each .jar file, the File itself,
     * used as a class root directory, otherwise.
     */
    public List builtInLibraryEntries = new ArrayList();

    public List libraries = null;
    public List libraryEntries = new ArrayList();

    /**
     * Names reachable from the main class; cleared by setFiles, so it grows across createArchive
     * calls on the same files.
     */
    public HashSet referencedNames = new HashSet();
    /**
     * Names whose class is in archiveFiles or was found in a built-in library.
     */
    public HashSet loadedNames = new HashSet();

    public List archiveFiles = new ArrayList();

    public ClassFileLoader fileLoader = new ClassFileLoader();

    /** Warnings (if any). */
    public String warnings = null;

    /**
     * Constructor.
     */
    public ProgramLinker() {
    }

    /**
     * Change the set of built-in libraries.
     */
    public void setBuiltInLibraries(List files) {
        builtInLibraries = files;
        builtInLibraryEntries.clear();
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();
            // The suffix test is case-sensitive.
            if (file.getName().endsWith(".jar") == true) {
                ZipResourceReader reader = new ZipResourceReader(file.getAbsolutePath());
                builtInLibraryEntries.add(reader);
            } else {
                builtInLibraryEntries.add(file);
            }
        }
    }

    /**
     * Gets the current set of built-in libraries.
     */
    public List getBuiltInLibraries() {
        return builtInLibraries;
    }

    /**
     * Change the set of optional libraries.
     */
    public void setLibraries(List files) {
        libraries = files;
        libraryEntries.clear();
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();
            if (file.getName().endsWith(".jar") == true) {
                ZipResourceReader reader = new ZipResourceReader(file.getAbsolutePath());
                libraryEntries.add(reader);
            } else {
                libraryEntries.add(file);
            }
        }
    }

    /**
     * Gets the current set of optional libraries.
     */
    public List getLibraries() {
        return libraries;
    }

    /**
     * Sets the files to be linked.
     */
    public void setFiles(List files) {
        // Replaces the whole set and resets loadedNames, so classes added by an earlier link are
        // dropped.
        archiveFiles.clear();
        loadedNames.clear();
        referencedNames.clear();
        Iterator iter = files.iterator();
        while (iter.hasNext()) {
            File file = (File) iter.next();
            IArchiveFile archiveFile = null;
            try {
                archiveFile = fileLoader.loadFile(file);
            } catch (IOException e) {
                e.printStackTrace();
                // A file that fails to load aborts the call; files before it stay in archiveFiles.
                throw new IllegalStateException();
            }
            loadedNames.add(archiveFile.getName());
            archiveFiles.add(archiveFile);
        }
    }

    /**
     * Gets all archive files.
     */
    public List getArchiveFiles() {
        return archiveFiles;
    }

    /**
     * Looks up the given missing classes, first in the optional libraries (found classes are
     * loaded into the archive) and then in the built-in libraries (found classes are only
     * marked as available).
     */
    private void loadMissingClasses(HashMap refNames) {
        // A snapshot of the keys, so entries can leave refNames during the scan; resolved slots
        // are set to null so no later library resolves them again.
        String keys[] = (String[]) refNames.keySet().toArray(new String[0]);
        // Pass 0 searches the optional libraries and pass 1 the built-in ones, so an optional
        // library wins when both hold a class; within a pass the first library in list order wins.
        for (int idx = 0; idx < 2; idx++) {
            if (refNames.isEmpty() == true) break;
            List currentLibs = null;
            if (0 == idx) currentLibs = libraryEntries;
            else currentLibs = builtInLibraryEntries;

            Iterator iter = currentLibs.iterator();
            while (iter.hasNext() == true) {
                Object libEntry = iter.next();
                if (libEntry instanceof File) {
                    File member = (File) libEntry;
                    int max = keys.length;
                    for (int i = 0; i < max; i++) {
                        String currentKey = keys[i];
                        if (null != currentKey) {
                            // A name such as "a/B" is looked up as "a/B.class" below the library
                            // root.
                            String requestedFile = currentKey + ".class";
                            File file = new File(member, requestedFile);
                            if (file.exists()) {
                                try {
                                    loadedNames.add(currentKey);
                                    // Only optional-library classes enter the archive; built-in
                                    // ones are merely recorded in loadedNames so they are not
                                    // reported missing.
                                    if (0 == idx) {
                                        ArchiveFileInfo info = (ArchiveFileInfo) fileLoader.loadFile(file);
                                        archiveFiles.add(info);
                                        info.autoReferenced = true;
                                    }
                                    refNames.remove(currentKey);
                                    keys[i] = null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw new IllegalStateException();
                                }
                            }
                        }
                    }
                } else {
                    ZipResourceReader zip = (ZipResourceReader) libEntry;
                    int max = keys.length;
                    for (int i = 0; i < max; i++) {
                        String currentKey = keys[i];
                        if (null != currentKey) {
                            String requestedFile = currentKey + ".class";
                            byte data[] = zip.readEntry(requestedFile);
                            if (null != data) {
                                // Name given to the parsed class, e.g. "/x/lib.jar/a/B.class" for
                                // a jar at "/x/lib.jar".
                                String realName = zip.filePath + "/" + requestedFile;
                                try {
                                    loadedNames.add(currentKey);
                                    if (0 == idx) {
                                        ArchiveFileInfo info = (ArchiveFileInfo) fileLoader.parseClassFile(realName, data.length, data);
                                        archiveFiles.add(info);
                                        info.autoReferenced = true;
                                    }
                                    refNames.remove(currentKey);
                                    keys[i] = null;
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    throw new IllegalStateException();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves all classes referenced from the given main class.
     */
    public void createArchive(File mainClass) throws IOException {
        // load the main class
        IArchiveFile archiveFile = fileLoader.loadFile(mainClass);
        // use the already loaded instance of the main class
        boolean isLoaded = false;
        // The main class must already be among the files given to setFiles; the fresh copy serves
        // only for its name and is replaced by that instance.
        if (loadedNames.contains(archiveFile.getName()) == true) {
            // iterate over list to find matching file
            Iterator iter = archiveFiles.iterator();
            while (iter.hasNext() == true) {
                IArchiveFile file = (IArchiveFile) iter.next();
                if (true == file.getName().equals(archiveFile.getName())) {
                    archiveFile = file;
                    isLoaded = true;
                    break;
                }
            }
        }

        if (isLoaded == false) throw new IOException("main class not in archive layer: " + mainClass.getAbsolutePath());

        if (archiveFile.hasMainMethod() == false) throw new IOException("main class not contains a main method: " + mainClass.getAbsolutePath());

        // mark this archive file as starting point (since it has a main method)
        ArchiveFileInfo jcFileInfo = (ArchiveFileInfo) archiveFile;
        referencedNames.add(jcFileInfo.name);
        jcFileInfo.autoReferenced = true;

        // search all file dependencies
        warnings = null;
        // Maps each unresolved name to one class that needs it; a later referencer overwrites an
        // earlier one.
        HashMap rawRefs = new HashMap();
        // Each pass rescans all archive files, so classes loaded in the previous pass are scanned
        // once referenced; the loop ends when nothing is missing and no new names were referenced,
        // or a pass leaves names unresolved.
        do {
            int refCount = referencedNames.size();
            // collect all references from referenced files
            Iterator iter = archiveFiles.iterator();
            while (iter.hasNext() == true) {
                archiveFile = (IArchiveFile) iter.next();
                // LATER this may become expensive when thousands of classes are included here!!!
                if (referencedNames.contains(archiveFile.getName()) == true) {
                    jcFileInfo = (ArchiveFileInfo) archiveFile;
                    Iterator nameIter = jcFileInfo.references.iterator();
                    while (nameIter.hasNext() == true) {
                        String name = (String) nameIter.next();
                        // Names already loaded are never requested again, which lets the loop end.
                        if (loadedNames.contains(name) == false) {
                            rawRefs.put(name, jcFileInfo.name);
                        }
                        if (referencedNames.contains(name) == false) {
                            referencedNames.add(name);
                        }
                    }
                }
            }

            // now check whether we have missing refs (and load them)
            if (rawRefs.isEmpty() == true) {
                if (referencedNames.size() == refCount) break;
                continue;
            }
            loadMissingClasses(rawRefs);
            if (rawRefs.isEmpty() == false) {
                // exit loop in case some classes could not be resolved
                break;
            }
        } while (true);

        if (false == rawRefs.isEmpty()) {
            warnings = "classes not found: ";
            Iterator iter = rawRefs.keySet().iterator();
            while (iter.hasNext() == true) {
                String name = (String) iter.next();
                // Yields e.g. "classes not found: a/B (needed by a/Main), " with a trailing
                // separator; the text stays in warnings after the throw.
                warnings += name + " (needed by " + (String) rawRefs.get(name) + ")" + ", ";
            }
            throw new IOException(warnings);
        }
    }

    /**
     * Gets the latest warnings or null if none are present.
     */
    public String getWarnings() {
        return warnings;
    }

    /**
     * Tests whether the given archive file is referenced (and will therefore be included in the archive).
     * @return true if the given file is referenced, false otherwise.
     */
    public boolean isReferenced(IArchiveFile file) {
        // Matches by name only.
        return referencedNames.contains(file.getName());
    }

}
