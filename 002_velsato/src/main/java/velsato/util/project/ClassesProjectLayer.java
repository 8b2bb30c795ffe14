/*
 * Keeps the "classes" layer of a project: a list of entries that are single files or directories,
 * with each file's content cached as a JavaClassItem when it loads as a class archive and as
 * FileContent (wrapped as XML when possible) otherwise. addInternal does the core work: it checks
 * directories against the project file's location, expands them with listFiles into
 * directoryCache, and fills editableContentCache and its reverse maps; setFiles, addFiles,
 * replaceFiles and update all route through it. The list of classes with a main method is built
 * lazily and cleared whenever the file set is set, added to, removed from, replaced or found
 * changed. addFiles and replaceFiles choose a main class themselves when exactly one candidate
 * exists and hasProblems reports no compile problem, and changes are announced through
 * fireProjectEvent.
 */
package velsato.util.project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.editor.ConfigurationException;
import velsato.editor.FileFormatRegistry;
import velsato.editor.JavaClassItem;
import velsato.util.component.XMLEditableContent;
import velsato.util.component.XMLEditableContentException;
import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.plugin.compiler.CompletionManager2;
import velsato.util.plugin.linker.IArchiveFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: Projektverwaltungscontainer </p>
 * <p>Description: klassenspezifischer Projektverwaltungscontainer </p>
 */

public class ClassesProjectLayer extends AbstractProjectLayer
{
  /**
   * Returned by getDomain as the key of this layer.
   */
  final public static String ID = "classes";
  /**
   * logger
   */
  public Log logger = LogFactory.getLog("velsato.util.project.ClassesProjectLayer");
  /**
   * Map fuer Cache der Archive IArchiveFile
   */
  public HashMap m_classCache = new HashMap();

  /**Liste möglicher Dateien*/
  private List m_files = new ArrayList();
  /**
   * Run by the command from getBuildCommand against the whole project.
   */
  public CompletionManager2 completionManager = new CompletionManager2();
  /**
   * Lazily built result of listAvailableMainClasses; null means it must be rebuilt on the next
   * call.
   */
  private List m_mainMethodClasses;
  /**
   * Names ending in ".class" go to the project's archive file loader; on success the JavaClassItem
   * is returned and mapped to its archive in m_classCache, which isReferenced and removeFile read.
   * If loading throws IOException, yields null, or the name has another ending, a FileContent is
   * made and wrapped in XMLEditableContent; if that wrapper throws, the plain FileContent is
   * returned. Example: an unreadable "Foo.class" ends up as FileContent.
   */
  public IEditableContent createEditableContent(File p_file) {
    logger.debug("createEditableContent " + p_file);
    if (p_file.getName().endsWith(".class")) {
      IArchiveFile l_file = null;
      try {
        l_file = project.getArchiveFileLoader().loadFile(p_file);
      } catch (IOException ex) {/*nicht laden */}
      if (l_file != null) {
        JavaClassItem l_classItem = new JavaClassItem(l_file, p_file);
        m_classCache.put(l_classItem, l_file);
        return l_classItem;
      }
    }

    AbstractEditableContent l_fileContent = new FileContent(p_file,
        this);
    try {
      l_fileContent = new XMLEditableContent(l_fileContent, null, this);
    }
    catch (XMLEditableContentException ex) { //nicht initialisieren
    }
    return l_fileContent;
  }

  /**
   * IEditableContent cachen
   */
  public IEditableContent cacheEditableContent(File p_file) {
    p_file.setFileContainer(project);
    IEditableContent l_editableContent;
    // A cached entry is reused, not rebuilt: update refreshes it, then the read-only flag and the
    // modification state follow the file. If update throws, the exception is swallowed and the old
    // content stays, with those two steps skipped.
    if ((l_editableContent = (IEditableContent) editableContentCache.get(p_file))
        != null) {
      try { // pruefen ob Datei veraendert wurde
        l_editableContent.update();
        l_editableContent.setReadonly(p_file.isReadonly());
        p_file.updateModified();
      }
      catch (AbstractDetailedException ex1) {
      }
    }
    else {
      p_file.updateModified();
      // New content is stored under both the file and the content, so either one can be found from
      // the other.
      editableContentCache.put(p_file,
                               l_editableContent = createEditableContent(
          p_file));
      reverseEditableContentCache.put(l_editableContent, p_file);
    }
    return l_editableContent;
  }

  /**
   * Rebuilds the layer from scratch. Each element goes to addInternal, and a ProjectException
   * becomes a project warning, so one rejected entry does not stop the rest. Only entries that
   * addInternal returns are kept, and they are marked non-temporary. Example: for [dir,
   * dir/A.class], dir is kept, while A.class is only cached because isFileInDirectory covers it. A
   * null list leaves the layer empty.
   */
  public void setFiles(List p_files) {
    m_mainMethodClasses = null;
    m_classCache.clear();
    clearCache();
    // addInternal reads and edits m_files, so it starts from an empty working list here.
    m_files = new ArrayList();
    List l_files = new ArrayList();
    File l_file;
    int l_progress = 0;
    IProgressBar l_progressBar = null;
    if (p_files != null) {
      Iterator it = p_files.iterator();

      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_files.size());
      }
      while (it.hasNext()) {
        l_progress++;
        if (l_progressBar != null) {
          l_progressBar.setProgress(l_progress);
        }
        l_file = null;
        try {
          l_file = addInternal(it.next());
        }
        catch (ProjectException ex) {
          if (project != null) {
            project.addWarning(ex.getMessage());
          }
        }
        if (l_file != null) {
          l_file.setTemporary(false);
          l_files.add(l_file);
        }
      }
    }
    // Replaced only after the loop, because addInternal reads and edits the working list while it
    // runs.
    m_files = l_files;
  }

  /**
   * Returns the list object itself, not a copy.
   */
  public List getFiles() {

    return m_files;
  }

  /**
   * The returned list is the cache itself. It is filled from every content in
   * reverseEditableContentCache that is a JavaClassItem with a main method, in the map's iteration
   * order.
   */
  public List listAvailableMainClasses() {
    if (m_mainMethodClasses != null) {
      return m_mainMethodClasses;
    }
    m_mainMethodClasses = new ArrayList();
    IEditableContent l_ec;
    Iterator it = reverseEditableContentCache.keySet().iterator();
    while (it.hasNext()) {
      if ( (l_ec = (IEditableContent) it.next()) instanceof JavaClassItem) {
        if ( (JavaClassItem) l_ec != null && ( (JavaClassItem) l_ec).
            hasMainMethod()) {
          m_mainMethodClasses.add(l_ec);
        }
      }
    }
    return m_mainMethodClasses;
  }

  public boolean hasMainMethod(IEditableContent p_content) {
    if (p_content instanceof JavaClassItem) {
      return ( (JavaClassItem) p_content).hasMainMethod();
    }
    return false;
  }

  /**
   * True only for a JavaClassItem that is not an interface, so abstract classes count; every other
   * kind of content gives false here and in the three checks beside it.
   */
  public boolean isClass(IEditableContent p_content) {
    if (p_content instanceof JavaClassItem) {
      if (!( (JavaClassItem) p_content).isInterface()) return true;
      else return false;
    }
    return false;
  }

  public boolean isAbstract(IEditableContent p_content) {
    if (p_content instanceof JavaClassItem) {
      if ( ( (JavaClassItem) p_content).isAbstract()) return true;
      else return false;
    }
    return false;
  }

  public boolean isInterface(IEditableContent p_content) {
    if (p_content instanceof JavaClassItem) {
      return ( (JavaClassItem) p_content).isInterface();
    }
    return false;
  }

  /**
   * Matches the project's main class name only against cached class items that have a main method,
   * so a named class that has lost its main method yields null, as does an unset name.
   */
  public JavaClassItem getMainClass() {
    String l_mainClassName = project.getMainClassName();
    if (l_mainClassName == null) {
      return null;
    }
    Iterator it = reverseEditableContentCache.keySet().iterator();
    IEditableContent l_ec;

    while (it.hasNext()) {
      if ( (l_ec = (IEditableContent) it.next()) instanceof JavaClassItem) {
        if ( (JavaClassItem) l_ec != null && ( (JavaClassItem) l_ec).
            hasMainMethod()) {
          if ( ( (JavaClassItem) l_ec).getQualifiedName().equals(l_mainClassName)) {
            return (JavaClassItem) l_ec;
          }
        }
      }
    }
    return null;
  }

  /**
   * Accepts a FileContent (reduced to its File), a velsato File or a java.io.File (wrapped); any
   * other object yields null. It returns the directory or stand-alone file that became a list
   * entry, or null when the file is only cached because a listed directory covers it, or when
   * nothing changed.
   */
  public File addInternal(Object p_object) throws ProjectException {
    if (logger.isDebugEnabled()) {
      logger.debug("addInternal" + p_object);
    }
    File l_file = null;
    if (p_object instanceof FileContent) {
      p_object = ( (FileContent) p_object).getFile();
    }
    if (p_object instanceof File) {
      l_file = (File) p_object;
    }
    else if (p_object instanceof java.io.File) {
      l_file = new File( (java.io.File) p_object);
    }

    if (l_file != null) {
      if (l_file.isDirectory()) {
        logger.debug("isDir");
        java.io.File l_projectFile;
        if ( (l_projectFile = project.getFile()) != null) {
          try {
            // Compares canonical paths; if resolving one throws IOException, the absolute paths
            // are compared instead. Example: with the project file at /w/p/x, adding /w/p is
            // rejected.
            if (l_file.equals(l_projectFile) ||
                l_file.getCanonicalPath().equals(l_projectFile.getParentFile().
                getCanonicalPath())) {
              throw new ProjectException(m_resourceBundle.getString(
                  "error.no.project.path.in.project"));
            }
          }
          catch (IOException ex1) {
            if (l_file.getAbsolutePath().equals(l_projectFile.getParentFile().
                                                getAbsolutePath())) {
              throw new ProjectException(m_resourceBundle.getString(
                  "error.no.project.path.in.project"));
            }
          }
          //dieses Verzeichnis darf kein Elternverzeichnis des Verzeichnisses mit der Projektdatei sein
          if (FileUtils.isParentOf(l_file, l_projectFile.getParentFile())) {
            throw new ProjectException(m_resourceBundle.getString(
                "error.no.parent.path.in.project"));
          }
        }

        // The directory's file list is cached under the directory, and each file is cached and
        // mapped back to it. Single entries for those files are dropped from m_files because the
        // directory now covers them.
        List l_files = listFiles(l_file);
        logger.debug(l_files);

        directoryCache.put(l_file, l_files);

        IEditableContent l_ec;
        File l_f;

        Iterator it = l_files.iterator();
        while (it.hasNext()) {
          l_f = (File) it.next();
          logger.debug("cache: " + l_f);
          l_ec = cacheEditableContent(l_f);
          reverseDirectoryCache.put(l_ec, l_file);
          l_f.updateModified();
          logger.debug("ready: " + l_ec);
          if (m_files.contains(l_f))
            m_files.remove(l_f);
        }
        // The directory is added once, however often it is passed in.
        if (!m_files.contains(l_file)) {
          m_files.add(l_file);
        }
        return l_file;
      }
      else { //einzelne Datei
        l_file.updateModified();
        if (!m_files.contains(l_file)) {
          logger.debug("isNew");
          // Not listed and not inside a listed directory: it becomes its own entry and is
          // returned.
          if (!isFileInDirectory(l_file, true)) { //Verzeichnis nicht in Projektdefinition enthalten
            logger.debug("isNotInDir");
            m_files.add(l_file);
            logger.debug("cache: " + l_file);
            cacheEditableContent(l_file);
            logger.debug("ready.");
            return l_file;
          }
          else {
            // Inside a listed directory: only its content is cached, and null keeps callers from
            // listing it twice.
            logger.debug("cache" + l_file);
            cacheEditableContent(l_file);
            logger.debug("ready.");
            return null;
          }
        }
        else if (isFileInDirectory(l_file, true)) {
          logger.debug("isInDir");
          m_files.remove(l_file); //Einzeldatei entfernen, da durch das Verzeichnis abgedeckt
        }
      }
    }
    return null;
  }

  public String getDomain() {
    return ID;
  }

  /**
   * Class items loaded from an archive ask the project's archive file pool; content with no
   * m_classCache entry counts as referenced.
   */
  public boolean isReferenced(IEditableContent p_ec) {
    IArchiveFile l_file;
    if ( (l_file = (IArchiveFile) m_classCache.get(p_ec)) != null) {
      return project.getArchiveFilePool().isReferenced(l_file);
    }
    return true;
  }

  /**
   * Flattens the entries: each directory is replaced by its cached file list (and skipped if it
   * has none), and single files are added as they are. Example: [dirA holding A.class and B.class,
   * C.class] gives [A.class, B.class, C.class].
   */
  public List getEntries() {
    List l_entries = new ArrayList();
    Iterator it;
    List l_files;
    File l_file;
    synchronized (m_files) {
      it = m_files.iterator();
      while (it.hasNext()) {
        if ( (l_file = (File) it.next()).isDirectory()) {
          if ( (l_files = (List) directoryCache.get(l_file)) != null) {
            l_entries.addAll(l_files);
          }
        }
        else {
          l_entries.add(l_file);
        }
      }
    }
    return l_entries;
  }

  /**
   * Looks up the content first, then drops it from all four maps; the overload below does the same
   * starting from the content.
   */
  public void removeContentFromCache(File p_file) {
    IEditableContent l_ec = (IEditableContent) editableContentCache.get(p_file);

    editableContentCache.remove(p_file);
    reverseEditableContentCache.remove(l_ec);
    reverseDirectoryCache.remove(l_ec);
    m_classCache.remove(l_ec);
  }

  public void removeContentFromCache(IEditableContent p_ec) {
    File l_file = (File) reverseEditableContentCache.get(p_ec);

    reverseEditableContentCache.remove(p_ec);
    reverseDirectoryCache.remove(p_ec);

    editableContentCache.remove(l_file);

    m_classCache.remove(p_ec);
  }

  /**
   * For each listed directory, cached files are checked against disk: deleted ones are dropped,
   * uncached ones are added, and modified ones are rebuilt. Then the directory is listed again to
   * pick up new files. Single entries that report a change are refreshed through
   * cacheEditableContent. The main-class list is reset and event code 2 is fired when forced or
   * when anything changed.
   */
  public void update(boolean p_force) throws ProjectException {

    IEditableContent l_ec;
    List l_files, l_changedFiles, l_newFiles;
    File d, f;

    Iterator it, it2;
    boolean l_hasChanged = false, l_hasStructureChanged = false;
    it = m_files.iterator();
    while (it.hasNext()) {
      if ( (d = (File) it.next()).isDirectory()) {
        if ( (l_files = (List) directoryCache.get(d)) != null) {
          // The loop runs over a copy, so l_files can lose entries inside it without a
          // ConcurrentModificationException.
          l_changedFiles = new ArrayList(l_files);
          it2 = l_changedFiles.iterator();
          while (it2.hasNext()) {
            f = (File) it2.next();
            if (!f.exists()) { // Datei wurde im FileSystem geloescht
              l_files.remove(f);
              removeContentFromCache(f);
              l_hasStructureChanged = true;
            }
            else if (!editableContentCache.containsKey(f)) { // neue Datei gefunden
              addInternal(f);
              l_hasStructureChanged = true;
            }
            else if (f.isModified()) { // Datei wurde geaendert
              removeContentFromCache(f);
              addInternal(f);
              l_hasChanged = true;
            }
          }
          // This second pass catches files that appeared on disk after the directory was cached.
          l_newFiles = listFiles(d);
          it2 = l_newFiles.iterator();
          while (it2.hasNext()) {
            f = (File) it2.next();
            if (!l_files.contains(f)) {
              l_files.add(f);
              addInternal(f);
              l_hasChanged = true;
            }
          }

        }
      }
      else if ( (d).isModified()) {
        l_ec = cacheEditableContent(d);
        l_hasChanged = true;
      }
    }
    if (p_force || l_hasChanged || l_hasStructureChanged) {
      m_mainMethodClasses = null;
      fireProjectEvent(new ProjectEvent(project, this, 2));
    }
  }

  /**
   * Each element goes through addInternal, and main-method classes are counted only among the
   * entries it returns; files covered by a listed directory return null and are not counted. The
   * returned Vector holds those entries, marked non-temporary.
   */
  public List addFiles(List p_files) throws ProjectException {
    m_mainMethodClasses = null;
    File l_file;
    int l_progress = 0;
    IProgressBar l_progressBar;
    Vector l_result = new Vector();
    if (p_files != null) {

      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_files.size());
      }
      boolean l_hasChanged = false;
      JavaClassItem l_javaItem = null;
      int l_mmCount = 0; //Anzahl der Klassen, die eine main-Methode besitzen
      IEditableContent l_ec;
      Iterator it = p_files.iterator();
      while (it.hasNext()) {
        if (l_progressBar != null) {
          l_progressBar.setProgress(++l_progress);
        }
        if ( (l_file = addInternal(it.next())) != null) {
          if ( (l_ec = (IEditableContent) editableContentCache.get(l_file)) instanceof
              JavaClassItem) {
            if ( ( (JavaClassItem) l_ec).hasMainMethod()) {
              l_mmCount++;
              l_javaItem = (JavaClassItem) l_ec;
            }
          }
          l_file.setTemporary(false);
          l_result.add(l_file);
          l_hasChanged = true;
        }
      }
      // A main class is set only when hasProblems reports none, no main class resolves yet, and
      // exactly one new main-method class was found. Example: adding A.class and B.class that both
      // have main gives a count of 2, so nothing is set.
      if (!hasProblems( (File) null, 1,
                       CompileProblem.class) && getMainClass() == null &&
          l_javaItem != null && l_mmCount == 1) {
        project.setMainClassName(l_javaItem.getQualifiedName());
        project.setSaveMain(false);
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " addFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
      }
    }
    return l_result;
  }

  /**
   * The command does nothing until run; running it calls completionManager.complete on the
   * project.
   */
  public IBuildCommand getBuildCommand() {
    return new IBuildCommand() {
      public final void run() throws ProjectException {
        logger.debug(getDomain() + " starting completion");
        completionManager.complete(project);
        logger.debug("starting completion - ready");
      }
    };
  }

  /**
   * Each content is mapped back to its file before it leaves the caches. If it is the project's
   * main class, the main class name is cleared. Files actually removed from the list are marked
   * temporary, and only then is event code 1 fired.
   */
  public void removeEditableContents(List p_removedFiles) throws ProjectException {
    if (p_removedFiles != null) {
      m_mainMethodClasses = null;
      boolean l_hasChanged = false;

      int l_progress = 0;
      IProgressBar l_progressBar;
      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_removedFiles.size());
      }
      File f;
      IEditableContent ec;
      String l_mainClassName = project.getMainClassName();
      for (int i = 0; i < p_removedFiles.size(); i++) {
        if (l_progressBar != null) {
          l_progressBar.setProgress(++l_progress);
        }
        //Hauptklasse entfernen, falls gelistete Mainklasse
        if ( (ec = (IEditableContent) p_removedFiles.get(i)) instanceof
            JavaClassItem) {
          if ( ( (JavaClassItem) ec).getQualifiedName().equals(l_mainClassName)) { //Klasse ist Main-Klasse
            project.setMainClassName(null);
            project.setSaveMain(false);
          }
        }
        f = getFile(ec);
        removeContentFromCache(ec);
        if (m_files.remove(f)) {
          l_hasChanged = true;
          f.setTemporary(true);
        }
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " removeFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
      }
    }
  }

  /**
   * Clears the project's main class if this file holds it. The result is true only when the
   * content had an archive entry in m_classCache and the file is not temporary.
   */
  private boolean removeFile(File p_file) {
    String l_mainClassName = project.getMainClassName();
    IEditableContent ec = getContent(p_file);
    if (ec instanceof JavaClassItem) {
      if (l_mainClassName != null &&
          ( (JavaClassItem) ec).getQualifiedName().equals(
          l_mainClassName)) { //Klasse ist Main-Klasse
        project.setMainClassName(null);
        project.setSaveMain(false);
      }
    }
    boolean l_hasChanged = false;
    if (m_classCache.containsKey(ec)) {
      l_hasChanged = p_file.isTemporary() ? false : true;
    }
    if (ec != null) {
      removeContentFromCache(ec);
    }
    return l_hasChanged;
  }

  /**
   * For a directory, every cached file in it goes through removeFile before its directoryCache
   * entry is dropped; a single file is handled only if its content is cached. The entry leaves
   * m_files in both cases, and an event fires only if a directory had a cached list or a file was
   * cached.
   */
  public void removeFiles(List p_files) throws ProjectException {
    if (p_files != null) {
      m_mainMethodClasses = null;
      boolean l_hasChanged = false;
      int l_progress = 0;
      IProgressBar l_progressBar;
      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_files.size());
      }
      File f;
      List l_files;
      Iterator it3;
      for (int i = 0; i < p_files.size(); i++) {
        if (l_progressBar != null) {
          l_progressBar.setProgress(++l_progress);
        }
        if ( (f = (File) p_files.get(i)).isDirectory()) {
          if ( (l_files = (List) directoryCache.get(f)) != null) {
            l_hasChanged = true;
            it3 = l_files.iterator();
            while (it3.hasNext()) {
              removeFile((File) it3.next());
            }
          }
          directoryCache.remove(f);
        }
        else if (editableContentCache.containsKey(f)) {
          l_hasChanged = true;
          removeFile(f);
        }
        m_files.remove(f);
      }
      if (l_hasChanged) {
        if (logger.isDebugEnabled()) {
          logger.debug(getDomain() + " removeFiles");
        }
        fireProjectEvent(new ProjectEvent(project, this, 1));
      }
    }
  }

  /**
   * First pass over a copy of the list: directories stay, temporary files are dropped, and
   * modified files are rebuilt. Then the new files are added and marked temporary, unlike
   * addFiles. The main class is chosen from all cached contents, not only the new ones, with
   * saveMain set true. Event code 1 always fires.
   */
  public List replaceFiles(List p_files) throws ProjectException {
    if (logger.isDebugEnabled()) {
      logger.debug(getDomain() + " replaceFiles");
    }
    m_mainMethodClasses = null;
    Iterator it = new ArrayList(m_files).iterator();
    File f;
    while (it.hasNext()) {
      if ( (f = (File) it.next()).isDirectory()) {
        ;
      }
      else if (f.isTemporary()) {
        if (logger.isDebugEnabled()) {
          logger.debug(" remove " + f);
        }
        m_files.remove(f);
        removeContentFromCache(f);
      }
      else {
        if (logger.isDebugEnabled()) {
          logger.debug(" update " + f);
        }
        if (f.isModified()) {
          removeContentFromCache(f);
          // Because f is still listed and not covered by a directory, addInternal changes nothing
          // here and caches nothing, so cacheEditableContent rebuilds the content dropped just
          // above.
          addInternal(f);
          cacheEditableContent(f);
        }
      }
    }
    Vector l_result = new Vector();
    if (p_files != null) {
      int l_progress = 0;
      IProgressBar l_progressBar;
      if ( (l_progressBar = ProgressBarManager.getCurrentProgressBar()) != null) {
        l_progressBar.setMinimum(0);
        l_progressBar.setMaximum(p_files.size());
      }
      Iterator it2 = p_files.iterator();
      Object l_object;
      while (it2.hasNext()) {
        l_object = it2.next();
        l_progress++;
        if (l_progressBar != null) {
          l_progressBar.setProgress(l_progress);
        }
        if (logger.isDebugEnabled()) {
          logger.debug(" add " + l_object);
        }
        if ( (f = addInternal(l_object)) != null) {
          l_result.add(f);
          f.setTemporary(true);
        }
      }
      if (getMainClass() == null) {
        JavaClassItem l_javaItem = null;
        int l_mmCount = 0; //Anzahl der Klassen, die eine main-Methode besitzen
        Iterator it3 = reverseEditableContentCache.keySet().iterator();
        IEditableContent l_ec;
        while (it3.hasNext()) {

          if ( (l_ec = (IEditableContent) it3.next()) instanceof JavaClassItem) {
            if ( ( (JavaClassItem) l_ec).hasMainMethod()) {
              l_mmCount++;
              l_javaItem = (JavaClassItem) l_ec;
            }
          }
        }
        if (!hasProblems( (File) null, 1,
                         CompileProblem.class) && l_javaItem != null &&
            l_mmCount == 1) {
          project.setMainClassName(l_javaItem.getQualifiedName());
          project.setSaveMain(true);
        }
      }
    }
    if (logger.isDebugEnabled()) {
      logger.debug(getDomain() + " replaceFiles");
    }
    fireProjectEvent(new ProjectEvent(project, this, 1));
    return l_result;
  }

  /**
   * Ranks above the component layer, which returns 0.
   */
  public int getIndex() {
    return 1;
  }

  public String getSucceedingLayerDomain() {
    return null;
  }

  /**
   * Only the "class" format is supported; null is returned if the registry throws
   * ConfigurationException.
   */
  public List getSupportedFileFormats() {
    try {
      ArrayList fileFormats = new ArrayList();
      fileFormats.add(FileFormatRegistry.getByName("class"));
      return fileFormats;
    }
    catch (ConfigurationException ex) {
      return null;
    }
  }

  public String getDefaultDirectory() {
    return "bin";
  }

  /**
   * addInternal expands directories for this layer.
   */
  public boolean supportsDirectories() {
    return true;
  }

}
