/*
 * Keeps the file list of the simulation domain and keeps the inherited editable-content caches and
 * project events in step with it. addInternal is the one place that turns an input (project File,
 * java.io.File, FileContent, or editable content nested in a FileContent) into a File and rejects
 * duplicates. setFiles, addFiles and replaceFiles all build on it. Removals and update lock on the
 * file list while they change or walk it. The list is null until setFiles with a non-null list or
 * replaceFiles has run, so one of those must come before addInternal, addFiles, update or any
 * removal.
 */
package velsato.util.project;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.util.component.XMLEditableContent;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.file.File;

/**
 * Project layer for handling simulation project files.
 *
 */
public class SimulationProjectLayer extends AbstractProjectLayer {

    /**
     * Identifier of this layer.
     */
    public static final String ID = "simulation"; //$NON-NLS-1$

    /**
     * List containing all files of this layer.
     */
    private List files;

    @Override
    public int getIndex() {
        return 0;
    }

    /**
     * Tries to wrap the file's content as XML, and on any exception falls back to the plain
     * FileContent, so the result is never null.
     */
    @Override
    public IEditableContent createEditableContent(File file) {
        FileContent fileContent = new FileContent(file, this);

        IEditableContent editable;
        try {
            editable = new XMLEditableContent(fileContent, null, this);
        } catch (Exception e) {
            editable = fileContent;
        }

        return editable;
    }

    @Override
    public void setFiles(List filelist) throws ProjectException {
        // A null list leaves the current files and caches untouched.
        if (filelist != null) {

            // initialize the file lists
            clearCache();
            // The new list is created after the cache is cleared. Because addInternal rejects
            // duplicates, a file listed twice is kept once.
            files = new Vector();

            Object object;

            // initialize all files in the list
            for (Iterator iter = filelist.iterator(); iter.hasNext();) {
                object = iter.next();
                File temp = addInternal(object);
                if (temp != null) {
                    // temp is null for duplicates and unsupported entries, which are skipped
                    // silently; only entries actually added are marked non-temporary.
                    temp.setTemporary(false);
                }
            }
        }
    }

    @Override
    public File addInternal(Object object) {
        if (object instanceof FileContent) {
            object = ((FileContent) object).getFile();
        } else if (object instanceof IEditableContent) {
            IEditableContent content = (IEditableContent) object;
            IEditableContent parent = content.getParent();

            // walk up to the enclosing file
            while (parent != null) {
                if (parent instanceof FileContent) {
                    object = ((FileContent) parent).getFile();
                    break;
                }
                parent = parent.getParent();
            }

        }

        if (object instanceof File) {
            // Duplicate detection uses contains, so it depends on how File defines equality. A
            // null result tells callers the file was already present.
            if (files.contains(object)) {
                return null;
            } else {
                files.add((File) object);
                // The content is cached only after the file joins the list, so the list and the
                // cache change together.
                cacheEditableContent((File) object);
            }
            return (File) object;
        } else if (object instanceof java.io.File) {
            // A fresh wrapper is built for every java.io.File. It is compared with the stored
            // entries before it is stored.
            File objectFile = new File((java.io.File) object);

            if (files.contains(objectFile)) {
                return null;
            } else {
                files.add(objectFile);
                cacheEditableContent(objectFile);
            }
            return objectFile;
        } else {
            // Any other type, including null, changes nothing and returns null.
            return null;
        }

    }

    @Override
    public List getFiles() {
        // Returns the internal list itself, not a copy, so caller changes affect the layer
        // directly.
        return files;
    }

    @Override
    public List getEntries() {
        // Entries and files are the same list for this layer.
        return files;
    }

    @Override
    public String getDomain() {
        return ID;
    }

    @Override
    public void update(boolean forceUpdate) throws ProjectException {

        // Becomes true once any file reports a modification during this pass.
        boolean changed = false;

        synchronized (files) {

            for (Iterator iter = files.iterator(); iter.hasNext();) {
                File projFile = (File) iter.next();

                // check whether the file must be forced to be updated
                if (!forceUpdate && !changed) {
                    // The stale check stops once forcing is set or a change was found. For
                    // example, a compile time of 100 against a modification time of 150 gives 100
                    // < 150, which forces an update.
                    forceUpdate = (projFile.getLastCompileTime() < projFile.lastModified());
                }

                // Each modified file has its flag reset through updateModified and fires its own
                // event carrying the file name.
                if (projFile.isModified()) {
                    changed = true;

                    projFile.updateModified();

                    // fire modification event
                    fireProjectEvent(new ProjectEvent(project, this, 512, projFile.getName()));

                }
            }
        }

        // One summary event after the loop, fired if any file was stale, modified or forceUpdate
        // was passed in.
        if (forceUpdate || changed) {
            fireProjectEvent(new ProjectEvent(project, this, 2));
        }
    }

    @Override
    public void removeFiles(List oldfiles) throws ProjectException {
        if (oldfiles != null) {

            boolean changed = false;

            int i = 0;
            int value = 0;

            // The progress bar is optional. Its maximum is the list size and it advances once per
            // entry, so three entries end at 3.
            IProgressBar currentProgressBar = ProgressBarManager.getCurrentProgressBar();
            if (currentProgressBar != null) {
                currentProgressBar.setMinimum(0);
                currentProgressBar.setMaximum(oldfiles.size());
            }

            while (i < oldfiles.size()) {
                if (currentProgressBar != null) {
                    value++;
                    currentProgressBar.setProgress(value);
                }

                // Entries are cast to File, so any other element type throws ClassCastException.
                File file = (File) oldfiles.get(i);
                synchronized (files) {
                    boolean removed = false;

                    // The cache entry is dropped even when the file is not in the list.
                    removeContentFromCache(file);

                    removed = files.remove(file);
                    if (removed) {
                        changed = true;

                        // Only files actually removed from the list are marked temporary.
                        file.setTemporary(true);
                    }

                    i++;
                }
            }

            if (changed) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getDomain() + " removeFiles"); //$NON-NLS-1$
                }
                // A single event is fired and the project marked changed only if at least one file
                // was removed.
                fireProjectEvent(new ProjectEvent(project, this, 1));

                project.setChanged(true);
            }
        }
    }

    @Override
    public void removeEditableContents(List oldContents) throws ProjectException {
        if (oldContents != null) {

            boolean changed = false;

            int i = 0;
            int value = 0;

            IProgressBar currentProgressBar = ProgressBarManager.getCurrentProgressBar();
            if (currentProgressBar != null) {
                currentProgressBar.setMinimum(0);
                currentProgressBar.setMaximum(oldContents.size());
            }

            while (i < oldContents.size()) {
                if (currentProgressBar != null) {
                    value++;
                    currentProgressBar.setProgress(value);
                }

                IEditableContent contentInFileList = (IEditableContent) oldContents.get(i);
                synchronized (files) {
                    boolean removed = false;

                    // The owning File is looked up before the content is dropped from the cache.
                    // If it resolves to null, remove finds nothing and no flag changes.
                    File file = getFile(contentInFileList);
                    removeContentFromCache(contentInFileList);

                    removed = files.remove(file);
                    if (removed) {
                        changed = true;

                        file.setTemporary(true);
                    }

                    i++;
                }
            }

            if (changed) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getDomain() + " removeFiles"); //$NON-NLS-1$
                }
                fireProjectEvent(new ProjectEvent(project, this, 1));

                project.setChanged(true);
            }
        }
    }

    @Override
    public List addFiles(List newfiles) throws ProjectException {
        // A null list returns null and fires no event.
        if (newfiles != null) {
            Iterator iterator = null;
            Object object = null;
            File projFile = null;

            boolean changed = false;

            List addedFiles = new Vector();

            for (iterator = newfiles.iterator(); iterator.hasNext();) {
                object = iterator.next();

                projFile = addInternal(object);
                if (projFile != null) {
                    projFile.setTemporary(false);
                    // The returned list holds only the files newly added, not duplicates or
                    // unsupported entries.
                    addedFiles.add(projFile);
                }

                // counted as a change even when nothing was added
                changed = true;
            }

            // Any non-empty input fires the event. An empty input returns an empty list with no
            // event.
            if (changed) {
                if (logger.isDebugEnabled()) {
                    logger.debug(getDomain() + " addFiles"); //$NON-NLS-1$
                }
                fireProjectEvent(new ProjectEvent(project, this, 1));

                project.setChanged(true);
            }

            return addedFiles;
        } else {
            return null;
        }
    }

    @Override
    public List replaceFiles(List newFiles) throws ProjectException {
        // Unlike setFiles, this clears the three caches directly instead of calling clearCache.
        this.files = new Vector();

        this.editableContentCache.clear();
        this.reverseEditableContentCache.clear();
        this.reverseDirectoryCache.clear();

        Iterator iterator = null;
        Object object = null;
        File projFile = null;

        List addedFiles = new Vector();

        // A null list leaves the layer empty but still fires the event below.
        if (newFiles != null) {
            for (iterator = newFiles.iterator(); iterator.hasNext();) {
                object = iterator.next();

                projFile = addInternal(object);
                // Unlike addFiles, the temporary flag is not changed here.
                if (projFile != null) {
                    addedFiles.add(projFile);
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug(getDomain() + " replaceFiles"); //$NON-NLS-1$
        }
        // The event and the changed flag happen on every call, even when nothing was added.
        fireProjectEvent(new ProjectEvent(project, this, 1));

        project.setChanged(true);

        return addedFiles;
    }

    @Override
    public String getSucceedingLayerDomain() {
        // No layer follows this one.
        return null;
    }

    @Override
    public List getSupportedFileFormats() {
        // Looks up one format by this layer's ID. A ConfigurationException gives null, not an
        // empty list.
        try {
            ArrayList fileFormatList = new ArrayList();
            fileFormatList.add(FileFormatRegistry.getByDomain(ID));
            return fileFormatList;
        } catch (ConfigurationException e) {
            return null;
        }
    }

    @Override
    public String getDefaultDirectory() {
        // Relative directory name used by default for this layer.
        return "src"; //$NON-NLS-1$
    }

    @Override
    public IBuildCommand getBuildCommand() {
        // No build command is offered for this layer.
        return null;
    }

}
