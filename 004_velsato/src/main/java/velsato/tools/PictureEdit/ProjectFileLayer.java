package velsato.tools.PictureEdit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.display.IProgressBar;
import velsato.util.display.ProgressBarManager;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.CompileProblem;
import velsato.util.plugin.compiler.CompletionManager2;
import velsato.util.plugin.linker.IArchiveFile;
import velsato.util.project.IEditableContent;

/**
 * This class manages the set of files of the "classes" layer of a
 * project. When <code>filter</code> is called, temporary files are
 * removed, modified files are reloaded and the given files are added.
 * Loadable class files are represented by {@link JavaClassFile}
 * objects, all other files by content objects of their own.
 *
 */
public final class ProjectFileLayer extends ProblemRegistry {


  /**
   * Top-level entries only, as directories or single files. A file that also lies in an added
   * directory is taken out of this list.
   */
  private List files = new ArrayList();

  public Tracer trace = Registry.createInstance("velsato.util.project.ClassesProjectLayer");

  /**
   * Maps the content objects of class files to their archive files.
   */
  public HashMap archiveFiles = new HashMap();

  public ProjectFileLayer() {
    new CompletionManager2();
  }

  /**
   * Creates a {@link IEditableContent} for
   * the given file. Creates a {@link JavaClassFile}
   * for class files that can be loaded, otherwise a {@link FileContent2}
   * that is wrapped into an {@link XmlDocumentContent} where possible.
   *
   * @param file the descriptor of the file to load
   * @return the content object of the given file.
   */
  private IEditableContent createContent(File file) {

    String s = "createEditableContent " + file;
    // Only names ending in ".class" are tried as class files. A load failure falls back to a file
    // content object.
    if (file.getName().endsWith(".class")) {
      IArchiveFile class_ = null;
      try {
        class_ = owner.enclosingClass.loadFile(file);
      } catch (IOException e) {
      }
      if (class_ != null) {
        JavaClassFile classFile = new JavaClassFile(class_, file);
        // Keyed by the content object; removeContent drops the entry again.
        archiveFiles.put(classFile, class_);
        return classFile;
      }
    }

    BaseContent content = new FileContent2(file, this);
    try {
      // If the file cannot be wrapped as an XML document, the plain file content is returned.
      content = new XmlDocumentContent(content, null, this);
    } catch (EditFailure e1) {
    }
    return content;
  }

  /**
   * Returns the content object of the given file descriptor.
   * The file object is assigned the owning project. An existing
   * content object is updated, otherwise a new one is created.
   *
   * @param file
   *  the file to get the content of
   * @return the content object of the given file.
   */
  private IEditableContent getOrCreateContent(File file) {

    // The owner is set before the lookup, even for files that already have content.
    file.setFileContainer(owner);
    IEditableContent content = (IEditableContent) contents.get(file);
    if (content != null) {
      // An existing content object is updated and its read-only flag is synced with the file.
      // Failures are ignored, so the old content stays in use.
      try {
        content.update();
        content.setReadonly(file.isReadonly());
        file.updateModified();
      } catch (AbstractDetailedException ex) {
      }
    } else {
      file.updateModified();
      content = createContent(file);

      // New content is registered both by file and by content. findMainContent searches the
      // content keys.
      contents.put(file, content);
      pending.put(content, file);
    }

    return content;

  }

  @Override
  final public List getProjectFiles() {

    return files;
  }

  /**
   * Returns the {@link JavaClassFile} with a main method whose
   * qualified name is the main class name of the project.
   * If none can be found,
   * <code>null</code> is returned.
   *
   * @return the content of main class, <code>null</code>
   * if not found.
   */
  public final JavaClassFile findMainContent() {
// lookup file
    String mainClassName = owner.mainClassName;
    if (mainClassName == null)
      return null;

    // Only contents created here are searched. The first class with a main method and the matching
    // qualified name wins.
    Iterator iterator = pending.keySet().iterator();

    while (iterator.hasNext()) {
      IEditableContent next = (IEditableContent) iterator.next();
      if (next instanceof JavaClassFile) {
        if (((JavaClassFile) next).hasMainMethod() &&
            ((JavaClassFile) next).getQualifiedName().equals(mainClassName)) {
          return (JavaClassFile) next;
        }
      }
    }
    return null;
  }

  /**
   * Adds a file or directory to the cache of this layer. Each file
   * is associated with a {@link IEditableContent} object. For a
   * directory, all its files are cached.
   *
   * @param descriptor object descriptor
   * @return the added file or directory, or <code>null</code>
   * if nothing was added
   * @throws EditException if the directory is the project path
   * or a parent of it
   */
  private File addFile(Object descriptor)
      throws EditException {

    if (trace.isEnabled()) {
      String label = "addInternal" + descriptor;
    }

    // Accepted descriptors are file contents (unwrapped to their file), project files and host
    // files. Anything else adds nothing.
    File file = null;
// find the file included in the project
    if (descriptor instanceof FileContent2) {
      descriptor = ((FileContent2) descriptor).getFile();
    }
    if (descriptor instanceof File) {

      file = (File) descriptor;
    } else if (descriptor instanceof java.io.File) {
      file = new File((java.io.File) descriptor);
    }

    if (file != null) {

      if (file.isDirectory()) {
// cache all directories
        java.io.File rootPath = owner.rootPath;
        if (rootPath != null) {
          try {
            // A directory is refused if it is the root path or the root path's parent, compared by
            // canonical path.
            if (file.equals(rootPath)
                || file.getCanonicalPath().equals(rootPath.getParentFile().getCanonicalPath())) {

              String msg = bundle.getString("error.no.project.path.in.project");
              throw new EditException(msg);

            }
          } catch (IOException ex) {
            // If canonical paths cannot be resolved, absolute paths are compared instead.
            if (file.getAbsolutePath().equals(
                rootPath.getParentFile().getAbsolutePath())) {

              String msg = bundle.getString("error.no.project.path.in.project");
              throw new EditException(msg);

            }
          }
          // Any directory above the root path's parent is refused as well.
          if (FileUtils.isParentOf(file, rootPath.getParentFile())) {

            String msg = bundle.getString("error.no.parent.path.in.project");
            throw new EditException(msg);

          }
        }
        List list = listFiles((java.io.File) file);
        // The directory's file list is kept so getFolders can expand the directory later.
        includedFiles.put(file, list);

        Iterator iter = list.iterator();
        while (iter.hasNext()) {
          File pathFile = (File) iter.next();
          String label = "cache: " + pathFile;
          IEditableContent content = getOrCreateContent(pathFile);
          // Each content is mapped to the directory that brought it in.
          ignored.put(content, file);
          pathFile.updateModified();
          label = "ready: " + content;
          // Files added one by one before are dropped, so they are listed only through their
          // directory.
          if (files.contains(pathFile)) {
            files.remove(pathFile);
          }
        }
        if (!files.contains(file)) {
          files.add(file);
        }
        return file;
      } else if (file != null) {
        file.updateModified();
        if (!files.contains(file)) {
          // When isTrackedFile reports the file, its content is cached but null is returned, so
          // filter does not mark it temporary.
          if (isTrackedFile(file, true)) {
// already contained in project.
            String label = "cache" + file;
            getOrCreateContent(file);
            return null;

          } else {

            files.add(file);
            String label = "cache: " + file;
            getOrCreateContent(file);

            return file;
          }
        } else {
          // A file already in the list returns null; it is also removed if isTrackedFile reports
          // it.
          if (isTrackedFile(file, true)) {
            files.remove(file);
          }

          return null;
        }
      }
    }
    return null;
  }

  /**
   * Returns the class path of this project.
   */
  @Override
  public final String getProjectPath() {
    return "classes";
  }
  /**
   * Lists the files of this layer; directories are replaced by
   * their included files.
   */
  @Override
  public final List getFolders() {
    List result = new ArrayList();
    // Directories are replaced by their stored lists. A directory without a stored list adds
    // nothing.
    synchronized (files) {
      Iterator iter = files.iterator();
      while (iter.hasNext()) {
        File pathFile = (File) iter.next();
        if (pathFile.isDirectory()) {
          List list = (List) includedFiles.get(pathFile);
          if (list != null) {
            result.addAll(list);
          }
        } else {
          result.add(pathFile);
        }
      }
    }
    return result;
  }

  /**
   * Drops the content from all four maps; the file itself stays in the file list.
   */
  private void removeContent(File file) {
    IEditableContent o = (IEditableContent) contents.get(file);
    contents.remove(file);
    pending.remove(o);
    ignored.remove(o);
    archiveFiles.remove(o);

  }

  /**
   * Removes the temporary files, reloads the modified files and adds
   * the given files, which are marked temporary. If no main class is
   * found and there are no errors, a single class with a main method
   * becomes the main class. Listeners are notified afterwards.
   *
   * @param replace descriptors of the files to add, may be
   * <code>null</code>
   * @return the files that have been added
   * @throws EditException if a directory is the project path
   * or a parent of it
   */
  @Override
  public final List filter(List replace)
      throws EditException {

    if (trace.isEnabled()) {
      String label = getProjectPath() + " replaceFiles";
    }

    // Iterates over a copy because files changes inside the loop.
    List temps = new ArrayList(files);
// remove temporary files, reload modified files
    Iterator iter = temps.iterator();
    while (iter.hasNext()) {
      File pathFile = (File) iter.next();
      // Directories are neither removed nor updated here.
      if (!pathFile.isDirectory()) {
        if (pathFile.isTemporary()) {
          // remove
          if (trace.isEnabled()) {
            String label = " remove " + pathFile;
          }
          files.remove(pathFile);
          removeContent(pathFile);
        } else {
          // update
          if (trace.isEnabled()) {
            String label = " update " + pathFile;
          }

          if (pathFile.isModified()) {
            removeContent(pathFile);
            getOrCreateContent(pathFile);
          }

        }
      }
    }
    List additionalUpdate = new Vector();

    if (replace != null) {
      // The progress range is 0 to the number of descriptors, one step each, whether or not a
      // descriptor is added.
      IProgressBar progressBar = ProgressBarManager.getCurrentProgressBar();
      int count = 0;
      if (progressBar != null) {
        progressBar.setMinimum(0);
        progressBar.setMaximum(replace.size());
      }

// add new files
      iter = replace.iterator();
      while (iter.hasNext()) {
        Object name = iter.next();
        count++;
        if (progressBar != null) {
          progressBar.setProgress(count);
        }
        if (trace.isEnabled()) {
          String label = " add " + name;
        }
        File file = addFile(name);
        if (file != null) {
          additionalUpdate.add(file);
          // Only files actually added are marked temporary, so the next call to filter removes
          // them.
          file.setTemporary(true);
        }
      }
      // search mainclass again
      JavaClassFile mainContent = findMainContent();
      // The fallback applies only with no compile problems and exactly one class with a main
      // method. Two such classes leave the main class unchanged.
      if (mainContent == null) {

        int result = 0;
        Iterator iterator = pending.keySet().iterator();
        while (iterator.hasNext()) {
          IEditableContent next = (IEditableContent) iterator.next();
          if (next instanceof JavaClassFile &&
              ((JavaClassFile) next).hasMainMethod()) {
            result++;
            mainContent = (JavaClassFile) next;
          }
        }
        if (!hasProblems((File) null, 1, CompileProblem.class) && mainContent != null && result == 1) {
          owner.mainClassName = mainContent.getQualifiedName();
        }
      }
    }

    if (trace.isEnabled()) {
      String label = getProjectPath() + " replaceFiles";
    }
    // Listeners are notified even when replace is null.
    notifyListener(new ProjectEvent(owner, this, 1));

    // The list is empty when nothing was added.
    return additionalUpdate;
  }
  /**
   * The count of elements of this layer included in the project.
   *
   * @return <code>1</code>
   */

  @Override
  public final int getCount() {
    return 1;
  }

  /**
   * No label is associated with this layer.
   */
  @Override
  final public String getLabel() {
    return null;
  }
  /**
   * The root path of this layer: "bin".
   */
  @Override
  public final String getRootPath() {
    return "bin";
  }

  /**
   * A file tree is provided for this component.
   *
   * @return <code>true</code>
   */
  @Override
  public final boolean hasFileTree() {
    return true;
  }
}
