package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.AbstractProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.project.IEditableContent;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/** {@link Project}'s layer to handle {@link IProblem}s. */
public abstract class ProblemRegistry {

  // -------------------------------- variables --------------------------------
  /** the ressource bundle */
  public static ResourceBundle bundle = ResourceBundleFactory
                  .getResourceBundle("velsato.util.project");

  /** The default layer */
  public Tracer projectLayer = Registry
                  .lookup("velsato.util.project.AbstractProjectLayer");

  /** The listeners of this project layer. */
  public Vector listeners = new Vector();

  /** The owner, the managing controller. */
  public Project owner;

  /**
   * The problems for the project files. Key is the file, value is a List
   * containing the problems
   */
  public HashMap problemsByFile = new HashMap();

  /** Initialize dummy file. */
  static {
    // Forces velsato.util.file.File to load and initialize along with this class; the instance is
    // discarded.
    new File("");
  }

  // -------------------------------- abstract methods --------------------------------
  /**
   * Returns the kind of this project layer.
   * 
   * @return a subclass defined value
   */
  public abstract int getKind();

  /**
   * Returns the files of this Project.
   * 
   * @return the files of this Project
   */
  public abstract List getProjectFiles();

  /**
   * Returns the folders of this Project.
   * 
   * @return the folders of this Project
   */
  public abstract List getFolders();

  /**
   * Returns the path of this project.
   * 
   * @return the path of this project.
   */
  public abstract String getProjectPath();

  /**
   * Returns the root path of this project.
   * 
   * @return the root path of this project.
   */
  public abstract String getRootPath();

  /**
   * Returns the label mainly used for a tab.
   * 
   * @return the label
   */
  public abstract String getLabel();

  /**
   * Filters the given list of paths.
   * @param paths List of paths to filter.
   * @return the filtered list.
   * @throws EditException may be thrown by an implementation.
   */
  public abstract List filter(List paths) throws EditException;

  /**
   * @return the global exclusion filters followed by the project's
   * "exclude" filters.
   */
  public final List getExclusionFilters() {
    // get global filters
    List globals = FileUtils.getGlobalExclusionFilters();

    // get from project properties
    IProperties props = owner.properties.getProperties(getProjectPath() + "/filefilters");
    // A missing "exclude" list yields an empty list, leaving only the global filters.
    List project = props.getList("exclude", new ArrayList());

    // concatenate
    List filters = new ArrayList();
    // Global filters always come before the project's own.
    filters.addAll(globals);
    filters.addAll(project);

    return filters;
  }

  // -------------------------------- interface --------------------------------
  /**
   * Passes the given event to the owner.
   * 
   * @param event
   *              the event
   */
  public final void notifyListener(ProjectEvent event) {
    for (Object o : new ArrayList(listeners)) {
    }
    owner.processChildren(event);
  }

  /**
   * Directly read a directory for files, does not store or collect files.
   * @param root the directory to list
   * @return the files not excluded by the exclusion filters
   */
  public final List listFiles(java.io.File root) {
    List files = FileUtils.listDirectoryExcluding(root, getExclusionFilters(), false);
    List list = new ArrayList();
    // Wraps each java.io.File in a velsato File; the order from the listing is kept.
    for (java.io.File f : (List<java.io.File>) files) list.add(new File(f));
    return list;
  }

  /**
   * Returns the project content components.
   * 
   * @return the project content components.
   */
  public final IEditableContent[] getContents() {

    // return an array snapshot of the current map
    synchronized (this.contents) {
      // The snapshot is taken under the contents monitor. Writers must lock the same map for it to
      // be consistent.
      List copy = new ArrayList();
      for (Iterator iterator = contents.values().iterator(); iterator.hasNext();) {
        IEditableContent content = (IEditableContent) iterator.next();
        copy.add(content);
      }
      IEditableContent[] array = new IEditableContent[copy.size()];
      copy.toArray(array);
      return array;
    }
  }

  /** project content components */
  public HashMap contents = new HashMap(1000);

  /** further map of project components */
  public HashMap pending = new HashMap(1000);

  // Methods to search for problems on files -------------------------------------
  /**
   * Finds problems on a file and returns problems from this file.
   * 
   * @param fileToCheck
   *              file to get problems from. If this is null then all problems
   *              on all files of this project are returned
   * @param problemMask
   *              used as a bitmask to construct required problem type by
   *              combining IProblem.TASK, IProblem.WARNING or IProblem.ERROR.
   * @param onlyProblemClass
   *              null for no restriction by class.
   * @return a list of all problems found, null if none
   */
  public final List getProblems(java.io.File fileToCheck, int problemMask,
                  Class onlyProblemClass) {

    // trivial case, no problems stored
    if (problemsByFile.size() == 0) return null;

    List problems;
    Vector selected;

    // check for same file (and not recursing from a directory)
    if ((fileToCheck != null) && !fileToCheck.isDirectory()) {

      // get problems from map
      if ((problems = (List) problemsByFile.get(fileToCheck)) == null) return null;

      // select problems
      selected = new Vector(problems);
      // Iterate backwards so remove(i) does not shift elements not yet visited.
      for (int i = selected.size() - 1; i >= 0; i--) {
        IProblem p = (IProblem) selected.get(i);
        // The problem's type bits must overlap the mask; ERROR|WARNING keeps both and drops TASK.
        if ((p.getType() & problemMask) == 0) selected.remove(i);
        else if ((onlyProblemClass != null)
                        && !onlyProblemClass.isAssignableFrom(p.getClass())) selected
                        .remove(i);
      }

      // return filtered selection
      return selected.isEmpty() ? null : selected;
    } // fileToCheck null or directory

    // get all problems as a copy
    problems = new ArrayList(problemsByFile.values());

    // A non-null value here is a directory; only problems in files below it are kept.
    boolean useParent = (fileToCheck != null);
    selected = new Vector();
    for (Iterator it = problems.iterator(); it.hasNext();) {
      // Reuses the variable for each per-file list. The iterator runs over the copied collection,
      // so this does not disturb it.
      problems = (List) it.next();

      // select problems
      for (int j = problems.size() - 1; j >= 0; j--) {
        IProblem problem = (IProblem) problems.get(j);
        if ((problem.getType() & problemMask) == 0) continue;
        if ((onlyProblemClass != null)
                        && !onlyProblemClass.isAssignableFrom(problem
                                        .getClass())) continue;
        // only AbstractProblems carry a file
        if (!(problem instanceof AbstractProblem)) continue;
        // Problems without a file pass even when a directory restricts the search.
        if (((AbstractProblem) problem).getFile() == null) {
          selected.add(problem);
          continue;
        }

        // check if file is below the given directory
        if (useParent && !FileUtils.isParentOf(fileToCheck, ((AbstractProblem) problem).getFile()))
          continue;
        selected.add(problem);
      }
    }

    // return filtered selection
    return selected.isEmpty() ? null : selected;
  }

  /**
   * Finds whether problems on a file exist.
   * 
   * @param file
   *              file to get problems from. If this is null then all problems
   *              on all files of this project are checked.
   * @param problemMask
   *              used as a bitmask to construct required problem type by
   *              combining IProblem.TASK, IProblem.WARNING or IProblem.ERROR.
   * @param onlyProblemClass
   *              null for no restriction by class.
   * @return true if problems exist.
   */
  public final boolean hasProblems(java.io.File file, int problemMask,
                  Class onlyProblemClass) {
    return (getProblems(file, problemMask, onlyProblemClass) != null);
  }

  /**
   * Clear all problems.
   */
  public final void clearProblems() {
    problemsByFile.clear();
  }

  /**
   * Adds problems as new problem list, will not append to existing list.
   */
  public final void addProblems(HashMap problems) {
    // Null is ignored. putAll replaces the lists of files already present and leaves other files
    // untouched.
    if (problems == null) return;
    problemsByFile.putAll(problems);
  }

  // ----------------- methods to check and track included files --------------
  /**
   * Containing included files as filter.
   * 
   * first level: parent directory(key); second level files within directory.
   */
  public HashMap includedFiles = new HashMap(100);

  /** further map, sized like the contents map */
  public HashMap entries = new HashMap(1000);

  /** is project file tree */
  public boolean hasFileTree() {
    // With false here, isTrackedFile always returns false unless a subclass overrides this.
    return false;
  }

  /**
   * Checks if the given file is a child of a tracked file from the
   * {@link #includedFiles} and possibly adds it to the list.
   * @param child File to check
   * @param add flag to add the existing child to its parent's list
   * @return true if the file is tracked
   */
  public final boolean isTrackedFile(File child, boolean add) {
    if (hasFileTree()) {
      // search in included
      Iterator iterator = includedFiles.keySet().iterator();
      while (iterator.hasNext()) {
        File e = (File) iterator.next();
        File parent = e;
        if (FileUtils.isParentOf(parent, child)) { // inclusive itself
          // found parent
          if (add && child.exists()) {
            List d = (List) includedFiles.get(parent);
            if (!d.contains(child)) d.add(child); // not keeping deleted files
          }
          // return file included by parent
          return true;
        }
      }
    }
    return false;
  }

}
