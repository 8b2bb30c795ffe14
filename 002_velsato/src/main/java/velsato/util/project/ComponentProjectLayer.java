/*
 * Keeps a flat, duplicate-free list of files for the "component" layer, caching each file's
 * content as XML editable content over a FileContent, or as the plain FileContent when the XML
 * wrapper throws. addInternal turns its input into a File and both lists and caches it; setFiles,
 * addFiles and replaceFiles build on it. Adding, removing and replacing fire project event code 1
 * and mark the project changed, and update fires code 2. The list is null until setFiles gets a
 * non-null list or replaceFiles runs, so addInternal, update and the removal methods need one of
 * those first.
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
 * <p>Title: Projektverwaltungscontainer </p>
 * <p>Description: komponentenorientierter Projektverwaltungscontainer </p>
 */

public class ComponentProjectLayer extends AbstractProjectLayer
{
  final public static String ID = "component";
  /**
   * A Vector made by setFiles or replaceFiles; update and both removal methods lock on it.
   */
  private List files;

  /**
   * <p>Returns the index of this layer. The lowest level has the lowest index.</p>
   * @return index of this layer
   */
  public int getIndex() {
    return 0;
  }

  /**
   * <p>Creates an IEditableContent for a File that belongs to this layer </p>
   * @param p_file File associated to this IEditableContent
   * @return created IEditableContent
   */
  public IEditableContent createEditableContent(File p_file) {
    FileContent l_fileContent = new FileContent(
      p_file, this);
    try {
      return new XMLEditableContent(l_fileContent, null, this);
    }
    catch (Exception ex) {
      //nicht initialisieren
    }
    return l_fileContent;
  }

  /**
   * A null list leaves the list and caches untouched. Otherwise the caches are cleared, a new list
   * is started, and each added file is marked non-temporary.
   */
  public void setFiles(List p_files) throws ProjectException {
    if (p_files != null) {
      //Cacheliste löschen
      clearCache();
      this.files = new Vector();
      File l_file;
      for (Object l_object : p_files) {
        if ( (l_file = addInternal(l_object)) != null) {
          l_file.setTemporary(false);
        }

      }
    }

  }

  /**
   * Besides FileContent and files, it accepts any editable content whose parent chain, starting
   * from its parent, reaches a FileContent; content with no such ancestor yields null. A file that
   * is already listed also yields null.
   */
  public File addInternal(Object p_object) {
    File l_file = null;

    if (p_object instanceof FileContent) {
      l_file = ( (FileContent) p_object).getFile();
    }
    else if (p_object instanceof IEditableContent) {
      IEditableContent parent = ( (IEditableContent) p_object).getParent();
      while (parent != null) {
        if (parent instanceof FileContent) {
          l_file = ( (FileContent) parent).getFile();
          break;
        }
        parent = parent.getParent();
      }
    }
    else if (p_object instanceof File) {
      l_file = (File) p_object;
    }
    // A null l_file fails this instanceof test, so unmatched input falls through to the
    // java.io.File case.
    if (l_file instanceof File) {
      if (!files.contains(l_file)) {
        files.add( (File) l_file);
        cacheEditableContent( (File) l_file);
        return (File) l_file;
      }
      else {
        return null;
      }
    }
    if (p_object instanceof java.io.File) {
      l_file = new File( (java.io.File) p_object);
      if (!files.contains(l_file)) {
        files.add( (File) l_file);
        cacheEditableContent( (File) l_file);
        return (File) l_file;
      }
      else {
        return null;
      }
    }
    return null;
  }

  public List getFiles() {
    return files;
  }

  public List getEntries() {
    return files;
  }

  public String getDomain() {
    return ID;
  }

  /**
   * A file compiled before its last change forces the event. That check stops once any change has
   * been seen, since the event will fire anyway. Modified files get updateModified so they are not
   * counted again.
   */
  public void update(boolean p_force) throws ProjectException {

    boolean l_hasChanged = false;
    synchronized (files) {
      File l_file;
      for (Object l_object : files) {
        l_file = (File) l_object;
        if (!p_force && !l_hasChanged) {
          if ( ( (File) l_object).getLastCompileTime() < ( (File) l_object).
              lastModified()) {
            p_force = true;
          }
        }
        if (l_file.isModified()) {
          l_file.updateModified();
          l_hasChanged = true;
        }
      }
    }
    if (p_force || l_hasChanged) {
      fireProjectEvent(new ProjectEvent(project, this, 2));
    }
  }

  /**
   * Content leaves the cache for every element, but files are marked temporary, and the event and
   * changed flag fire, only for files that were listed.
   */
  public void removeFiles(List p_files) throws ProjectException {
    if (p_files != null) {
      boolean l_hasChanged = false;

      File f;

      int l_progress = 0;
      IProgressBar l_progressBar = null;
      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_files.size());
      }

      for (int i = 0; i < p_files.size(); i++) {
        if (l_progressBar != null) {
          l_progressBar.setProgress(++l_progress);
        }
        f = (File) p_files.get(i);
        synchronized (files) {
          removeContentFromCache(f);

          if (files.remove(f)) {
            l_hasChanged = true;
            f.setTemporary(true);
          }
        }
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " removeFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
        project.setChanged(true);
      }
    }
  }

  /**
   * Each content is mapped to its file before the caches drop it; the rest matches removeFiles.
   */
  public void removeEditableContents(List p_removedFiles) throws ProjectException {
    if (p_removedFiles != null) {
      boolean l_hasChanged = false;
      int l_progress = 0;
      IProgressBar l_progressBar;

      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_removedFiles.size());
      }
      IEditableContent ec;
      File f;
      for (int i = 0; i < p_removedFiles.size(); i++) {
        if (l_progressBar != null) {
          l_progressBar.setProgress(++l_progress);
        }
        ec = (IEditableContent) p_removedFiles.get(i);
        synchronized (files) {
          f = getFile(ec);
          removeContentFromCache(ec);
          if (files.remove( (File) f)) {
            l_hasChanged = true;
            ( (File) f).setTemporary(true);
          }
        }
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " removeFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
        project.setChanged(true);
      }
    }
  }

  /**
   * l_hasChanged is set for every element, duplicates included, so any non-empty list fires the
   * event and marks the project changed. A null list returns null, not an empty list.
   */
  public List addFiles(List p_files) throws ProjectException {
    if (p_files != null) {
      Iterator it = p_files.iterator();
      boolean l_hasChanged = false;
      File l_file;
      Vector l_result = new Vector();
      while (it.hasNext()) {
        if ( (l_file = addInternal(it.next())) != null) {
          l_file.setTemporary(false);
          l_result.add(l_file);
        }
        l_hasChanged = true;
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " addFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
        project.setChanged(true);
      }
      return l_result;
    }
    return null;
  }

  /**
   * Clears the list and three caches directly, leaving directoryCache alone, then re-adds the
   * files without touching their temporary flag. The event and changed flag always fire, even for
   * a null list.
   */
  public List replaceFiles(List p_files) throws ProjectException {
    files = new Vector();
    editableContentCache.clear();
    reverseEditableContentCache.clear();
    reverseDirectoryCache.clear();
    File l_file;
    Vector l_result = new Vector();
    if (p_files != null) {
      for (Object l_object : p_files) {
        if ( (l_file = addInternal(l_object)) != null) {
          l_result.add(l_file);
        }
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug(getDomain() + " replaceFiles");
    }
    fireProjectEvent(new ProjectEvent(project, this, 1));
    project.setChanged(true);
    return l_result;
  }

  public String getSucceedingLayerDomain() {
    return null;
  }

  /**
   * The single format registered for this layer's domain ID; null if the registry throws
   * ConfigurationException.
   */
  public List getSupportedFileFormats() {
    try {
      ArrayList fileFormats = new ArrayList();
      fileFormats.add(FileFormatRegistry.getByDomain(ID));
      return fileFormats;
    }
    catch (ConfigurationException ex) {
      return null;
    }
  }

  public String getDefaultDirectory() {
    return "src";
  }

  /**
   * This layer has no build step.
   */
  public IBuildCommand getBuildCommand() {
    return null;
  }

}
