package velsato.util.project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.ConfigurationException;
import velsato.editor.ContentUpdater;
import velsato.editor.FileFormatRegistry;
import velsato.editor.JavaClassItem;
import velsato.editor.JavaFileContent;
import velsato.util.component.XMLEditableContent;
import velsato.util.component.XMLEditableContentException;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.CompilerManager;

/**
 * Project layer for Java sources, with domain "java" and index 2, followed by the "classes" layer.
 * m_files holds the top-level entries, either single files or directories. The listed children of
 * a directory are kept in directoryCache, not in m_files.
 */
public class JavaProjectLayer extends AbstractProjectLayer {

    public static final String ID = "java";

    public CompilerManager compilerManager = new CompilerManager();

    /**
     * This list is also the lock that serializes edits of the file set in the remove methods, in
     * getEntries and in update.
     */
    public List m_files = new Vector();

    private ContentUpdater m_javaParser = new ContentUpdater();

    /***************************************************************************
     * Remove a list of editable contents from this Project. 
     * 
     * @param waste : List with (parts of the) objects which will be removed
     */
    public void removeEditableContents(List waste) throws ProjectException {
        IEditableContent ec;
        if (waste != null) {
            File file;
            boolean removed;
            boolean removedAny = false;
            int progressValue = 0;
            // The progress maximum is the list size, and the bar advances once per element,
            // including elements that are skipped.
            IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
            if (progressBar != null) {
                progressBar.setMinimum(0);
                progressBar.setMaximum(waste.size());
            }
            for (int i = 0; i < waste.size(); i++) {
                if (progressBar != null) {
                    progressValue++;
                    progressBar.setProgress(progressValue);
                }
                ec = (IEditableContent) waste.get(i);
                // only one at a time can edit filesets
                synchronized(m_files) {
                    file = (File) getFile(ec);
                    if (file != null) {
                        // Only contents whose file is not reported by isFileInDirectory, or no
                        // longer exists, are dropped. The cached content is removed even if the
                        // file was not in m_files.
                        if (!isFileInDirectory(file) || !file.exists()) {
                            removeContentFromCache(ec);
                            if (removed = m_files.remove(file)) {
                                removedAny = true;
                                file.setTemporary(true);
                            }
                        }
                    }
                }
            }

            if (removedAny) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getDomain() + " removeFiles");
                }
                // A single event of type 1 is fired after the whole list, and only if at least one
                // file left m_files.
                fireProjectEvent(new ProjectEvent(project, this, 1));
            }
        }
    }

    /***************************************************************************
     * Remove many files from this FileSet.
     * 
     * @param list
     *            : List with File Elements which will be removed
     */
    public void removeFiles(List list) throws ProjectException {
        File file;
        boolean removed;
        if (list != null) {
            boolean removedAny = false;
            int progressValue = 0;
            IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
            if (progressBar != null) {
                progressBar.setMinimum(0);
                progressBar.setMaximum(list.size());
            }
            for (int i = 0; i < list.size(); i++) {
                if (progressBar != null) {
                    progressValue++;
                    progressBar.setProgress(progressValue);
                }
                file = (File) list.get(i);
                // only one at a time can edit filesets
                synchronized(m_files) {
                    // Only files actually present in m_files are processed; a child of an added
                    // directory passed here is left alone.
                    if (removed = m_files.remove(file)) {
                        removedAny = true;
                        // Removing a directory also drops the cached contents of its listed
                        // children and its directoryCache entry.
                        if (file.isDirectory()) {
                            List children;
                            File childFile;
                            if ((children = (List) directoryCache.get(file)) != null) {
                                Iterator it = children.iterator();
                                while (it.hasNext()) {
                                    childFile = (File) it.next();
                                    removeContentFromCache(childFile);
                                }
                            }
                            directoryCache.remove(file);
                        } else {
                            removeContentFromCache(file);
                        }
                        file.setTemporary(true);
                    }
                }
            }
            if (removedAny) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getDomain() + " removeFiles");
                }
                fireProjectEvent(new ProjectEvent(project, this, 1));
            }
        }
    }

    /***************************************************************************
     * Add a list of files to the this project layer
     * 
     * @param fileSet :
     *            List with File objects which will be added
     */
    public void setFiles(List fileSet) {
        // Starts from an empty layer: previous entries and all caches are discarded before
        // re-adding. A failing entry becomes a project warning instead of aborting the rest, and
        // no event is fired.
        m_files.clear();
        clearCache();
        Iterator it = fileSet.iterator();
        Object o;
        while (it.hasNext()) {
            o = it.next();
            File f = null;
            try {
                f = addInternal(o);
            } catch (ProjectException pe) {
                if (project!=null) {
                    project.addWarning(pe.getMessage());
                }
            }
            if (f!=null) {
                f.setTemporary(false);
            }
        }
    }

    /***************************************************************************
     * @return List of File objects of FileSet
     */
    public List getFiles() {
        // Returns the live list, so changes show up directly; the layer's own methods iterate it
        // only while holding its lock.
        return m_files;
    }

    public String getDomain() {
        return ID;
    }

    /**
     * Return a list of files which are added to the project. This method is
     * potentially called by processors during compile
     */
    public List getEntries() {
        File file;
        List entries = new ArrayList();
        List children;
        // Directories are flattened into their cached children, and a directory without a
        // directoryCache entry adds nothing. The result is a new list built under the lock.
        synchronized(m_files) {
            Iterator it = m_files.iterator();
            while (it.hasNext()) {
                file = (File) it.next();
                if (file.isDirectory()) {
                    if ((children = (List) directoryCache.get(file)) != null) {
                        entries.addAll(children);
                    }
                } else {
                    entries.add(file);
                }
            }
        }
        return entries;
    }

    /**
     * Update all Files.
     * 
     * @param force
     *            true if all files should be recompiled
     */
    public void update(boolean force) throws ProjectException {
        // requestRebuild is set when cached content was refreshed, classCheck when files appeared
        // or vanished, and force when a file changed on disk since its last compile. Once any of
        // these is set, the compile-time check is skipped, and the flag stays true for the rest of
        // the pass.
        boolean requestRebuild = false;
        boolean classCheck = false;
        File file;
        File child;
        IEditableContent fc;
        List children;
        AbstractProjectLayer pl;
        // Consulted at the end, when nothing else asked for a rebuild.
        pl = project.getProjectLayer("classes");
        // let update be called only by one at a time
        synchronized(m_files) {
            Iterator it = m_files.iterator();
            while (it.hasNext()) {
                file = (File) it.next();
                if (file.isDirectory()) {
                    children = (List) directoryCache.get(file);
                    List currDir = listFiles(file);
                    // store all files which are to be updated here (children
                    // that
                    // are changed or added)
                    // this list is used to fire one single event for all
                    // updated
                    // files.
                    List fileUpdates = new ArrayList();
                    // A directory without a directoryCache entry is not rescanned, yet it still
                    // gets the event below with an empty name list.
                    if (children != null) {
                        Iterator changesIt;
                        // Iterates a copy, because missing children are removed from the live list
                        // inside the loop.
                        ArrayList childrenCopy = new ArrayList(children);
                        changesIt = childrenCopy.iterator();
                        while (changesIt.hasNext()) {
                            child = (File) changesIt.next();
                            if (!force && !requestRebuild && !classCheck) {
                                if (child.getLastCompileTime() < child
                                        .lastModified()) {
                                    // request a rebuild if the file was
                                    // modified on the filesystem
                                    force = true;
                                }
                            }
                            // A child counts as present only if it exists and still shows up in
                            // the fresh listing; otherwise it leaves the directory list and the
                            // cache.
                            if (child.exists() && currDir.contains(child)) {
                                // A child that is not cached yet means the set of files changed. A
                                // cached child that is modified, or forced, has its content
                                // refreshed.
                                if (!editableContentCache.containsKey(child)) {
                                    fc = cacheEditableContent(child);
                                    reverseDirectoryCache.put(fc, file);
                                    classCheck = true;
                                } else if (child.isModified() || force) {
                                    fc = cacheEditableContent(child);
                                    reverseDirectoryCache.put(fc, file);
                                    requestRebuild = true;
                                }
                            } else {
                                children.remove(child);
                                removeContentFromCache(child);
                                classCheck = true;
                            }
                            // The flags are never reset inside the loop, so every child after the
                            // first change is reported too.
                            if (force || requestRebuild || classCheck) {
                                fileUpdates.add(child);
                            }
                        }
                        Iterator newFilesIt;
                        newFilesIt = currDir.iterator();
                        while (newFilesIt.hasNext()) {
                            child = (File) newFilesIt.next();
                            // Files new in the listing are appended and cached. They are not in
                            // the copy, so the previous loop never saw them.
                            if (!children.contains(child)) {
                                children.add(child);
                                fc = cacheEditableContent(child);
                                reverseDirectoryCache.put(fc, file);
                                classCheck = true;
                                if (!fileUpdates.contains(child)) {
                                    fileUpdates.add(child);
                                }
                            }
                        }
                    }
                    // Names are joined with ';', e.g. "A.java;B.java". Event 512 is fired once per
                    // directory, even when the list is empty.
                    String updateNames = "";
                    Iterator updateIter = fileUpdates.iterator();
                    boolean first = true;
                    while (updateIter.hasNext()) {
                        if (!first) {
                            updateNames += ";";
                        } else {
                            first = false;
                        }
                        updateNames += ((File) updateIter.next()).getName();
                    }
                    fireProjectEvent(new ProjectEvent(project, this,
                            512, updateNames));
                } else { // regular file
                    // A regular file follows the same rules as a directory child, and each
                    // refreshed file gets its own event 512.
                    if (!force && !requestRebuild && !classCheck) {
                        if (file.getLastCompileTime() < file
                                .lastModified()) {
                            // request a rebuild if the file was modified on
                            // the filesystem
                            force = true;
                        }
                    }

                    // if it's modified, refresh its cached content
                    if (file.isModified() || force) {
                        file.updateModified();
                        cacheEditableContent(file);
                        requestRebuild = true;
                        fireProjectEvent(new ProjectEvent(project, this,
                                512, file
                                        .getName()));
                    }
                }
            }
            // When nothing else triggered a rebuild, a missing entry in the "classes" layer forces
            // one.
            if (!requestRebuild && force == false && classCheck == false) {
                Collection values = pl.getEntries();
                Iterator itV = values.iterator();
                while (itV.hasNext()) {
                    File f = (File) itV.next();
                    if (!f.exists()) {
                        force = true;
                        break;
                    }
                }
            }
        }
        // A single event of type 2 covers the whole pass and is fired after the lock is released.
        if (force || requestRebuild || classCheck) {
            fireProjectEvent(new ProjectEvent(project, this,
                    2));
        }
    }

    /***************************************************************************
     * creates the right editable content for a file
     * 
     * @param file
     * 
     * @return the newly created content
     */
    public IEditableContent createEditableContent(File f) {
        // do javaParsing if possible
        FileContent fc;
        JavaFileContent jfC;
        // A .java file becomes a JavaFileContent when parsing yields a result; a null result falls
        // through to the generic contents.
        if (f.getName().endsWith(".java")) {
            jfC = m_javaParser.parse(f);
            if (jfC != null) {
                jfC.setParentLayer(this);
                return jfC;
            }
        }
        // try for any XML editable content
        fc = new FileContent(f, this);
        IEditableContent ec;
        try {
            // Anything that cannot become an XMLEditableContent stays a plain FileContent.
            ec = new XMLEditableContent(fc, null, this);
        } catch (XMLEditableContentException e) {
            // return the FileContent as an editable content
            return fc;
        }
        return ec;
    }

    /***************************************************************************
     * Caches an editable content for a file.
     * 
     * @param file
     * @return the editable content which has been cached for the file, which
     * is not necessarily the same as the created one, if it already was in the
     * cache e.g. after a fileUpdate.
     */

    public IEditableContent cacheEditableContent(File f) {
        IEditableContent ec;
        // The file is attached to the project before any content is created or updated.
        f.setFileContainer(project);
        if ((ec = ((IEditableContent) editableContentCache.get(f))) != null) {
            // A .java file that is cached as non-Java content is replaced once parsing succeeds.
            // If parsing still fails, the old content is refreshed below.
            if (f.getName().endsWith(".java") && !(ec instanceof JavaFileContent)) {
                IEditableContent created = createEditableContent(f);
                if(created instanceof JavaFileContent) {
                    // update timestamp
                    f.updateModified();
                    editableContentCache.put(f, created);
                    reverseEditableContentCache.put(created, f);
                    return created;
                }
            }
            // Existing content is refreshed in place and keeps its identity. An update failure is
            // ignored, and the read-only flag is synced with the file.
            try {
                f.updateModified();
                ec.update();
                ec.setReadonly(f.isReadonly());
            } catch (AbstractDetailedException e) {
                // keep the cached content even if the update failed
            }
        } else {
            // create the correct object
            ec = createEditableContent(f);
            editableContentCache.put(f, ec);
            reverseEditableContentCache.put(ec, f);
            f.updateModified();
        }
        return ec;
    }

    /**
     * Add helper method. Adds a single object, either a File, FileContent or
     * java.io.File to the layer. Do not fire any events upon adding.
     * 
     * @param file :
     *            Object to be added
     * @return File associated with the object, or null, if it was ignored.
     */
    public File addInternal(Object o) throws ProjectException {
        File file, f;
        // Accepts a File, a java.io.File or a FileContent; any other object is ignored and yields
        // null.
        if (o instanceof File) {
            file = (File) o;
        } else if (o instanceof java.io.File) {
            file = new File((java.io.File) o);
        } else if (o instanceof FileContent) {
            file = ((FileContent) o).getFile();
        } else {
            return null;
        }
        if (file.isDirectory()) {
            // not allowed to add the directory containing the project
            java.io.File projectFile;
            // Without a project file, the project-path checks are skipped.
            if ((projectFile = project.getFile()) != null) {
                // When canonical paths cannot be resolved, only the absolute path of the project
                // directory is compared.
                try {
                    // A directory may be neither the project file, nor the directory holding it,
                    // nor any ancestor of that directory.
                    if (file.equals(projectFile)
                            || file.getCanonicalPath().equals(
                                    projectFile.getParentFile()
                                            .getCanonicalPath())) {
                        throw new ProjectException(
                                m_resourceBundle
                                        .getString("error.no.project.path.in.project"));
                    }
                } catch (IOException e) {
                    // if we can't get the canonical path
                    if (file.getAbsolutePath().equals(
                            projectFile.getParentFile().getAbsolutePath())) {
                        throw new ProjectException(
                                m_resourceBundle
                                        .getString("error.no.project.path.in.project"));
                    }
                }
                // directory should not contain project directory
                if (FileUtils.isParentOf(file, projectFile.getParentFile())) {
                    throw new ProjectException(
                            m_resourceBundle
                                    .getString("error.no.parent.path.in.project"));
                }
            }
            // add a directory (to be treated like a file set)
            List children = listFiles(file);
            IEditableContent tmpIEC;
            // Caches the children found now; later listings are reconciled in update.
            directoryCache.put(file, children);
            Iterator it2 = children.iterator();
            while (it2.hasNext()) {
                f = (File) it2.next();
                tmpIEC = cacheEditableContent(f);
                reverseDirectoryCache.put(tmpIEC, file);
                // Files that were added individually before are dropped from m_files, since the
                // directory now covers them.
                if (m_files.contains(f)) {
                    m_files.remove(f);
                }
            }
            // Adding the same directory again refreshes its listing and caches but does not
            // duplicate it.
            if (!m_files.contains(file)) {
                m_files.add(file);
            }
            return file;
        }
        // check, if this file is not already in the list of files
        if (!m_files.contains(file)) {
            // check if this file is part of a directory, already added
            if (!isFileInDirectory(file, true)) {
                m_files.add(file);
                cacheEditableContent(file);
                return file;
            } else {
                cacheEditableContent(file);
                // file not added, but editable content cached
                return file;
            }
        } else if (isFileInDirectory(file, true)) {
            m_files.remove(file);
        }
        return null;
    }

    /***************************************************************************
     * Add a list of objects to this project layer. All objects have to be
     * either a File type, a FileContent type or java.io.File. After the whole
     * list is processed, at most one event is fired.
     * 
     * @param list
     *            : List with objects which will be added to the fileset
     */
    public List addFiles(List list) throws ProjectException {
        if (list != null) {
            // added becomes true for any non-empty list. The event depends on even, which is set
            // only when an object was accepted.
            boolean added = false;
            boolean even = false;
            Iterator it = list.iterator();
            File f;
            Object o;
            List returnList = new Vector();
            while (it.hasNext()) {
                o = it.next();
                // An exception from addInternal stops the loop; entries already added stay, and no
                // event is fired.
                f = addInternal(o);
                if (f != null) {
                    f.setTemporary(false);
                    returnList.add(f);
                    even = true;
                }
                added = true;
            }
            if (added) {
                if (logger.isDebugEnabled()) {
                    logger.debug((getDomain() + " addFiles"));
                }
                if (even) {
                    fireProjectEvent(new ProjectEvent(project, this,
                            1));
                }
            }
            // Returns the accepted files in input order; a null list returns null.
            return returnList;
        }
        return null;
    }

    /***************************************************************************
     * Adds problems to the layer and notifies the listeners.
     * 
     * @param eMap :
     *            problems to be added
     */
    public void addProblems(HashMap eMap) {
        // add all the problems to the layer
        super.addProblems(eMap);
        // Event type 256 is fired after the problems have been stored.
        fireProjectEvent(new ProjectEvent(project, this,
                256));
    }

    /**
     * Replace a list of files. Temporary files and files contained in the
     * list are removed before the list is added.
     * 
     * @param list
     *            : List of new elements
     * @return List with objects which have actually been included in the result
     *         fileset (e.g. all those objects which were directories are not in
     *         this list).
     */
    public List replaceFiles(List list) throws ProjectException {
        File f;
        int j;
        // remove temporary files and files contained in the new list

        j = m_files.size() - 1;
        while (j >= 0) {
            f = (File) m_files.get(j);
            // Files in the new list are removed first and re-added below, so they get freshly
            // created cached contents.
            if (f.isTemporary() || (list != null && list.contains(f))) {
                f = (File) m_files.remove(j);
                removeContentFromCache(f);
            }
            j--;
        }
        Object obj;
        File res;
        Vector vector = new Vector();
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                obj = iterator.next();
                res = addInternal(obj);
                if (res != null) {
                    vector.add(res);
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(getDomain() + " replaceFiles");
        }
        // Event type 1 is fired even when nothing changed.
        fireProjectEvent(new ProjectEvent(project, this,
                1));
        return vector;
    }
    
    /***************************************************************************
     * 
     * @return compile layer number
     */
    public int getIndex() {
        return 2;
    }

    public IBuildCommand getBuildCommand() {
        return new IBuildCommand() {
            public final void run() throws ProjectException {
                // This layer is compiled only when the returned command is run.
                compilerManager.compile(JavaProjectLayer.this);
            }
        };
    }

    public String getSucceedingLayerDomain() {
        // return the project layer following to this layer
        return "classes";
    }

    /**
     * Method for checking, is a file is missing, e.g. it has not been added to
     * the project, or in case of addFile, it has not been deleted manually
     * 
     * @param base :
     *            directory specifyer
     * @return true if files are missing
     */
    public boolean containsMissingFiles(java.io.File base) {
        List entries;
        File f;
        if (m_files != null) {
            Iterator it = (entries = getEntries()).iterator();
            while (it.hasNext()) {
                f = (File) it.next();
                try {
                    // Only entries directly inside base are checked. Paths are compared
                    // canonically, or absolutely if that fails, and the method returns at the
                    // first missing file.
                    if (!f.getParentFile().getCanonicalPath().equals(
                            base.getCanonicalPath())) {
                        continue;
                    }
                    if (!f.exists()) {
                        return true;
                    }
                } catch (IOException e) {
                    if (f.getParentFile().getAbsolutePath().equals(
                            base.getAbsolutePath())
                            && !f.exists()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public JavaFileContent getMainClass() {
        String mainName = project.getMainClassName();
        // Without a configured main class name, there is nothing to look up.
        if (mainName == null) {
            return null;
        }
        Collection values = editableContentCache.values();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            IEditableContent ec;
            JavaClassItem[] classItems;
            if ((ec = (IEditableContent) it.next()) instanceof JavaFileContent) {
                JavaFileContent javaC;
                javaC = (JavaFileContent) ec;
                classItems = javaC.getClasses();
                for (int x = 0; classItems != null && x < classItems.length; ++x) {
                    // The first cached Java content with a main-bearing class of exactly that
                    // qualified name wins.
                    if (classItems[x].hasMainMethod()
                            && classItems[x].getQualifiedName().equals(
                                    mainName)) {
                        return javaC;
                    }
                }
            }
        }
        return null;
    }

    public JavaClassItem[] getJavaClasses(File file) {
        IEditableContent ec;
        // Returns null when the file is not cached or its content is not Java.
        if ((ec = (IEditableContent) editableContentCache.get(file)) instanceof JavaFileContent) {
            JavaFileContent fc;
            fc = (JavaFileContent) ec;
            return fc.getClasses();
        }

        return null;
    }

    public List listAvailableMainClasses() {
        List result = new ArrayList();
        Collection values = editableContentCache.values();
        Iterator it = values.iterator();

        while (it.hasNext()) {
            IEditableContent ec;
            JavaClassItem[] classItems;
            if ((ec = (IEditableContent) it.next()) instanceof JavaFileContent) {
                JavaFileContent javaC;
                javaC = (JavaFileContent) ec;
                classItems = javaC.getClasses();
                for (int x = 0; classItems != null && x < classItems.length;
                    ++x) {
                    if (classItems[x].hasMainMethod()) {
                        result.add(javaC.getFile());
                        // Each file is listed once, however many of its classes have a main
                        // method.
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * @return true if there is at least one class with main method.
     */
    public boolean hasMainMethod(JavaFileContent fileContent) {
        JavaClassItem[] classItems = fileContent.getClasses();
        boolean result = false;
        for (int x = 0; classItems != null && x < classItems.length;
            ++x) {
            if (classItems[x].hasMainMethod()) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns a list of FormatInfo objects supported by this layer.
     * @return a list of FormatInfo objects, null if the format is not registered
     */
    public List getSupportedFileFormats() {
        // Returns null when no "java" format is registered.
        try {
            List v = new ArrayList();
            v.add(FileFormatRegistry.getByName("java"));
            return v;
        } catch (ConfigurationException ce) {
        }
        return null;
    }

    /**
     * Returns the prefered directory for this layer.
     */
    public String getDefaultDirectory() {
        return "src";
    }
    
    /**
     * Method indicating whether this Project layer supports directories or not.
     * @see velsato.util.project.AbstractProjectLayer#supportsDirectories()
     */
    public boolean supportsDirectories() {
        return true;
    }
}
