package velsato.util.project;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.util.component.XMLEditableContent;
import velsato.util.component.XMLEditableContentException;
import velsato.util.exception.AbstractDetailedException;
import velsato.util.file.File;
import velsato.util.file.FileUtils;
import velsato.util.plugin.compiler.AbstractProblem;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <code>ProjectLayer</code> is the base class for the further implementations of a
 * <b>BuildLayer</b>. A {@link Project} captures a set of some <code>ProjectLayer</code>
 * instances.
 * <P>
 * A ProjectLayer has <b>fileentries</b> that actually define the layer.
 * <p>
 * ProjectListener can be added to an ProjectLayer. They recieve ProjectEvents via
 * onProjectEvent(ProjectEvent). Listeners can be added and removed by addProjectListener(listener)
 * and removeProjectListener(listener).
 * 
 */
public abstract class AbstractProjectLayer
{
  public static ResourceBundle m_resourceBundle = ResourceBundleFactory
      .getResourceBundle("velsato.util.project");
  
  public Log logger = LogFactory.getLog(AbstractProjectLayer.class.getName());
  
  /*
   * the domain name of the project layer
   */
  public static final String DOMAIN_LAYOUT_LAYER = "layout";
  
  public static final String DOMAIN_NETLIST_LAYER = "netlist";
  
  public static final String DOMAIN_SIMULATION_LAYER = "simulation";
  
  public static final String DOMAIN_COMPONENT_LAYER = "component";
  
  public static final String DOMAIN_JAVA_LAYER = "java";
  
  public static final String DOMAIN_CLASSES_LAYER = "classes";
  
  public static final String DOMAIN_ARCHIVE_LAYER = "archive";
  
  public abstract int getIndex();
  
  /*
   * the ProjectListeners to this class
   */
  public Vector projectListeners = new Vector();
  
  /*
   * the parent project of this ProjectLayer
   */
  public Project project;
  
  /*
   * problems
   */
  public HashMap m_problems = new HashMap();
  
  /**
   * Shared key under which addProblem and addProblemList store problems that have no file. Because
   * it is an ordinary map key, those problems appear when problems are queried for the whole
   * domain.
   */
  public static final File ERROR_DUMMY_FILE = new File("");

 
  /*
   * the cache of all editable contents in this layer
   */
  public HashMap editableContentCache = new HashMap(1000); // <File,IEditableContent>
  
  public HashMap reverseEditableContentCache = new HashMap(1000); // <IEditableContent,File>
  
  /*
   * the source directories of the editable contents contained in this layer
   */
  public HashMap directoryCache = new HashMap(100); // <File,List>
  
  public HashMap reverseDirectoryCache = new HashMap(1000); // <IEditableContent,File>
  
  /**
   * Adds a ProjectListener to the ProjectLayer.
   * 
   * @param listener
   * The listener.
   */
  public void addProjectListener(IProjectListener listener)
  {
    // Each listener is registered only once, compared by equals.
    if (!projectListeners.contains(listener))
    {
      projectListeners.add(listener);
    }
  }
  
  /**
   * Removes a ProjectListener from the ProjectLayer.
   * 
   * @param listener
   * The listener.
   */
  public void removeProjectListener(IProjectListener listener)
  {
    projectListeners.remove(listener);
  }
  
  /**
   * fire a new ProjectEvent to all ProjectListeners
   * 
   * @param pl
   * the ProjectEvent to be fired
   */
  public void fireProjectEvent(ProjectEvent pl)
  {
    // make a clone ot the listener vector, otherwise there would be the risk
    // of a ConcurrentModificationException
    Iterator i = new ArrayList(projectListeners).iterator();
    while (i.hasNext())
    {
      IProjectListener l = (IProjectListener) i.next();
      l.onProjectEvent(pl);
    }
    
    // After the layer's own listeners, the event goes to the parent project, so setParentProject
    // must have been called first.
    project.fireProjectEvent(pl);
  }
  
  /**
   * returns IEditableContents contained in the specified directory, i.e. IEditableContents that are
   * associated with files in this directory
   * 
   * @param directory
   * the directory
   * @return
   * the IEditableContents contained in the directory, or <code>null</code> if the directory
   * is not a known source directory
   */
  public List listContents(java.io.File directory)
  {
    // The editableContentCache lock is held while the reverse map is read. Contents for which
    // getFile finds no file are never listed.
    synchronized (editableContentCache)
    {
      List contents = new ArrayList();
      Collection keys = reverseEditableContentCache.keySet();
      if (directory == null)
      {
        // list all IEditableContents of which the associated file is not
        // part of a source directory
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
          IEditableContent ec = (IEditableContent) it.next();
          File file;
          if ((file = getFile(ec)) != null)
          {
            if (!directoryCache.containsKey(file) && !isFileInDirectory(file))
            {
              contents.add(ec);
            }
          }
        }
        return contents;
      }
      // A directory unknown to directoryCache gives null. A known directory with no matching
      // contents gives an empty list. Membership is decided by the directory's stored file list.
      List files = (List) directoryCache.get(directory);
      if (files != null)
      {
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
          IEditableContent ec = (IEditableContent) it.next();
          File file;
          if ((file = getFile(ec)) != null)
          {
            if (files.contains(file))
            {
              contents.add(ec);
            }
          }
        }
        return contents;
      }
      else
      {
        return null;
      }
    }
  }
  
  /**
   * Returns a list of file filters that denote files which should not be added to the layer when
   * searching for files to be added to the layer (e.g. adding the contents of a whole directory).
   * <p>
   * This list includes all globally defined filters ( {@link FileUtils#getGlobalExclusionFilters()})
   * as well as filters that have been specific to the domain of this layer (key '&lt;domain&gt;
   * /filefilters/exclude')
   * 
   * @return list of file filters to be excluded for adding files to the layer.
   */
  public List getExclusionFileFilters()
  {
    // Global filters come first, then the domain's own from the workspace property
    // "<domain>/filefilters" under key "exclude", which is empty when unset. This requires a
    // parent project.
    List globalFilters = FileUtils.getGlobalExclusionFilters();
    List domainFilters = project.getWorkspace().getProperties(
        getDomain() + "/filefilters").getList("exclude",
        new ArrayList());
    List filefilters = new ArrayList();
    filefilters.addAll(globalFilters);
    filefilters.addAll(domainFilters);
    return filefilters;
  }
  
  /**
   * List content of directory excluding directories and files according to the specified exlusion
   * filter.
   * 
   * @param directory
   * @return List of Files that apply to the filter.
   */
  public List listFiles(java.io.File directory)
  {
    // The results are rewrapped as project File objects.
    List files = FileUtils.listDirectoryExcluding(directory,
        getExclusionFileFilters(), false);
    List filesList = new ArrayList();
    Iterator it = files.iterator();
    while (it.hasNext())
      filesList.add(new File((java.io.File) it.next()));
    return filesList;
  }
  
  /**
   * set the parent ProjectLayer
   * 
   * @param project
   * an instance of Project to be set as this ProjectLayer's parent
   */
  public void setParentProject(Project project)
  {
    this.project = project;
  }
  
  /**
   * get the parent Project
   * 
   * @return
   * the parent Project
   */
  public Project getParentProject()
  {
    return project;
  }
  
  /**
   * set the files of which the layer consists
   * 
   * @param files
   * the files of which the layer consists
   * @throws ProjectException
   * thrown if the supplied list contains files that are not of the file types supported by
   * the layer or is one of the files is non-existing
   */
  public abstract void setFiles(List files) throws ProjectException;
  
  /**
   * called by subclasses to add an internal source (linked to files) to the layer
   * 
   * @param source
   * the source to be added to the layer
   * @throws ProjectException
   * thrown if the given object is not of a type supported by the layer
   */
  public abstract File addInternal(Object source)
      throws ProjectException;
  
  /**
   * Returns the source files of the layer.
   * 
   * @return the source files of the layer.
   */
  public abstract List getFiles();
  
  public abstract List getEntries();
  
  /**
   * returns all IEditableContents defined in the project layer
   * 
   * @return
   * all IEditableContents defined in the project layer
   */
  public IEditableContent[] getEditableContents()
  {
    // Returns a fresh array filled under the lock; changing it does not change the cache.
    synchronized (editableContentCache)
    {
      List contents = new ArrayList();
      
      Collection values = editableContentCache.values();
      Iterator it = values.iterator();
      while (it.hasNext())
      {
        IEditableContent ec = (IEditableContent) it.next();
        contents.add(ec);
      }
      
      IEditableContent[] contentsArray = new IEditableContent[contents
          .size()];
      contents.toArray(contentsArray);
      return contentsArray;
    }
  }

  public IEditableContent createEditableContent(File file)
  {
    // XMLEditableContent is tried first. If it rejects the file, the plain FileContent is returned
    // instead. The result is not cached here.
    FileContent fileContent = new FileContent(file, this);
    IEditableContent ret = null;
    try
    {
      ret = new XMLEditableContent(fileContent, null, this);
    }
    catch (XMLEditableContentException e)
    {
      ret = fileContent;
    }
    return ret;
  }
  
  /**
   * returns the domain of this file layer, i.e. the identifier of the file layer that is used to
   * denote files as belonging to this file layer
   * 
   * @return
   * the domain of this file layer
   */
  public abstract String getDomain();
  
  /**
   * returns the supported input file formats of the implementation
   * 
   * @return the supported input file formats of the implementation
   */
  public abstract List getSupportedFileFormats();
  
  /**
   * returns the default directory of this project layer, i.e. the source directory that will be
   * searched in first for IEditableContents of this layer when user requests to add some
   * 
   * @return
   * the default directory of this ProjectLayer
   */
  public abstract String getDefaultDirectory();
  
  /**
   * update the ProjectLayer, if cold==true, the ProjectLayer is created from scratch, this means,
   * supporting files are created in files are taken as transient
   * 
   * @param cold
   * defines the update type
   * @throws ProjectException
   * thrown out by implementations when specific actions fail
   */
  public abstract void update(boolean cold) throws ProjectException;
  
  /**
   * removes the given Files from the ProjectLayer, IEditableContents associated
   * with those Files are also removed from the ProjectLayer
   * 
   * @param files
   * the files to be removed
   * @throws ProjectException
   * thrown out by implementations when specific actions fail
   */
  public abstract void removeFiles(List files) throws ProjectException;
  
  /**
   * removes the specified IEditableContents from the ProjectLayer, all files associated with those
   * contents are removed from the ProjectLayer as well
   * 
   * @param contents
   * the IEditableContents to be removed
   * @throws ProjectException
   * thrown out by implementations when specific actions fail
   */
  public abstract void removeEditableContents(List contents)
      throws ProjectException;
  
  /**
   * add the specified files to the ProjectLayer
   * 
   * @param files
   * the files to be added
   * @return
   * the IEditableContents created and put into the content cache
   */
  public abstract List addFiles(List files) throws ProjectException;
  
  /**
   * replaces the existing files with the specified files in the ProjectLayer
   * 
   * @param files
   * the new files
   * @return
   * the IEditableContents created and put into the content cache
   */
  public abstract List replaceFiles(List files) throws ProjectException;
  
  /**
   * returns a list of all problems found with filter parameters <code>type</code> and
   * <code>problemSubType</code>.<br>
   * <code>problemSubType</code> filters the returned problems according to their instance type
   * e.g. <code>AbstractNetlist3eProblem</code> for NetList-Problems or
   * <code>AbstractJavaCompileProblem</code> types for JavaProject-Problems.
   * <code>problemSubType</code> is optional to filter additional problems
   * 
   * @param ec
   * the IEditableContent to filter the problems
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be logical ORed.
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   * @return List of all associated problems or <code>null</code> if there are no problems found
   */
  public List getProblems(IEditableContent ec, int type, Class problemSubType)
  {
    // The file is resolved through getFile, so content without its own file uses its nearest
    // ancestor's. If neither has one, the query covers the whole domain.
    File file = getFile(ec);
    return getProblems(file, type, problemSubType);
  }
  
  /**
   * returns a list of all problems found with filter parameters <code>type</code> and
   * <code>problemSubType</code> in this domain.<br>
   * <code>problemSubType</code> filters the returned problems according to their instance type
   * e.g. <code>AbstractNetlist3eProblem</code> for NetList-Problems or
   * <code>AbstractJavaCompileProblem</code> types for JavaProject-Problems.
   * <code>problemSubType</code> is optional to filter additional problems
   * 
   * @param file
   * the File to be filtered, if <code>file</code> is a folder all problems with a file inside
   * this folder and all problems without a file reference will be returned.<br>
   * If the file is null all problems of the domain will be returned.
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be Logical ORed.
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   * @return List of all associated problems or <code>null</code> if there are no problems found
   */
  public List getProblems(java.io.File file, int type, Class problemSubType)
  {
    // Callers get null, never an empty list, when nothing matches; hasProblems relies on this.
    if (m_problems.size() == 0)
    {
      return null;
    }
    
    // For a single file the lookup is by exact key. The copy keeps the stored list unchanged, both
    // during filtering and after the caller receives it.
    if ((file != null) && !file.isDirectory())
    {
      // file != null, get problems for this file
      List p = (List) m_problems.get(file);
      if (p != null)
      {
        // clone problem list
        Vector clone = new Vector(p);
        
        // filter problems according to type
        for (int i = clone.size() - 1; i >= 0; i--)
        {
          // Walking backwards lets remove(i) run without shifting entries not yet visited. type is
          // a bit mask, so a problem passes if any of its bits match: a problem typed 0b100 passes
          // a filter of 0b110 and fails 0b011. A subtype filter also accepts subclasses.
          IProblem ip = (IProblem) clone.get(i);
          if ((ip.getType() & type) == 0)
          {
            clone.remove(i);
          }
          else if ((problemSubType != null)
              && (!problemSubType.isAssignableFrom(ip.getClass())))
          {
            clone.remove(i);
          }
        }
        
        if (clone.isEmpty())
        {
          return null;
        }
        else
        {
          return clone;
        }
      }
    }
    else
    // file is null or a directory, get problems for whole domain
    {
      // This branch handles a directory or a null file, and works on a copy of the map values.
      // Only AbstractProblem instances are collected here, unlike the single-file branch. Problems
      // without a file are always included. With a directory, the others are included only if
      // FileUtils.isParentOf places them under it.
      Collection problemLists = new ArrayList(m_problems.values());
      
      boolean isCoarseProblem = (file != null) ? true : false;
      
      Vector problems = new Vector();
      
      for (Iterator itPro = problemLists.iterator(); itPro.hasNext();)
      {
        List problemlist = (List) itPro.next();
        
        // Each list is read from the end, so its problems come out in reverse list order.
        for (int i = problemlist.size() - 1; i >= 0; i--)
        {
          IProblem ip = (IProblem) problemlist.get(i);
          if ((ip.getType() & type) == 0)
          {
            continue;
          }
          else if ((problemSubType != null)
              && (!problemSubType.isAssignableFrom(ip.getClass())))
          {
            continue;
          }
          else if (ip instanceof AbstractProblem)
          {
            AbstractProblem p = (AbstractProblem) ip;
            if (p.getFile() == null)
            {
              problems.add(p);
            }
            else if (!isCoarseProblem || FileUtils.isParentOf(file, p.getFile()))
            {
              problems.add(p);
            }
          }
        }
      }
      
      if (problems.isEmpty())
      {
        return null;
      }
      else
      {
        return problems;
      }
    }
    
    // Reached when the given file has no problem list at all.
    return null;
  }
  
  /**
   * removes the problems from this ProjectLayer according to filter parameters <code>type</code>
   * and <code>problemSubType</code> that have already been added to the layer
   * 
   * @param ec
   * the IEditableContent to clear
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be logical ORed.
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   */
  public void clearProblems(IEditableContent ec, int type, Class problemSubType)
  {
    File file = getFile(ec);
    clearProblems(file, type, problemSubType);
  }
  
  /**
   * removes the problems from this ProjectLayer with the associated file <code>file</code> and
   * the filter parameters <code>type</code> and <code>problemSubType</code> that have already
   * been added to the layer
   * 
   * @param file
   * the File to clear. If <code>file</code> is a folder, problems with a file directly inside
   * this folder will be cleared.<br>
   * If the file is null all matching problems of the domain will be cleared.
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be logical ORed.
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   */
  public void clearProblems(java.io.File file, int type, Class problemSubType)
  {
    if (m_problems.size() == 0)
    {
      return;
    }
    
    // For a single file, only AbstractProblem entries matching both filters are removed, in place,
    // and other IProblem implementations stay. The list remains in the map even if it becomes
    // empty.
    if ((file != null) && !file.isDirectory())
    {
      List p = (List) m_problems.get(file);
      if (p != null)
      {
        for (int i = p.size() - 1; i >= 0; i--)
        {
          IProblem ip = (IProblem) p.get(i);
          if ((ip.getType() & type) == 0)
          {
            // type does not match, keep problem
            continue;
          }
          else if ((problemSubType != null)
              && (!problemSubType.isAssignableFrom(ip.getClass())))
          {
            continue;
          }
          else if (ip instanceof AbstractProblem)
          {
            p.remove(i);
          }
        }
      }
    }
    else
    // file is null or a directory, clear problems for whole domain
    {
      // This works on the live map values, so removals change the stored lists directly.
      Collection problemLists = m_problems.values();
      
      boolean isCoarseProblem = (file != null) ? true : false;
      
      for (Iterator itPro = problemLists.iterator(); itPro.hasNext();)
      {
        List problemlist = (List) itPro.next();
        
        for (int i = problemlist.size() - 1; i >= 0; i--)
        {
          IProblem ip = (IProblem) problemlist.get(i);
          if ((ip.getType() & type) == 0)
          {
            continue;
          }
          else if ((problemSubType != null)
              && (!problemSubType.isAssignableFrom(ip.getClass())))
          {
            continue;
          }
          else if (ip instanceof AbstractProblem)
          {
            AbstractProblem p = ((AbstractProblem) ip);
            if (isCoarseProblem && (p.getFile() == null))
            {
              continue;
            }
            
            try
            {
              // With a directory, only problems whose file sits directly in it (same parent path)
              // are removed, not those in subdirectories. With null, every matching problem is
              // removed. Canonical paths are compared first; if resolving one fails, absolute
              // paths are compared instead.
              if ((isCoarseProblem == false)
                  || ((isCoarseProblem == true) && p.getFile()
                      .getParentFile().getCanonicalPath().
                      equals(file.getCanonicalPath()) == true))
              {
                problemlist.remove(i);
              }
            }
            catch (IOException e)
            {
              // fall back try another check for file equality
              if ((isCoarseProblem == false)
                  || ((isCoarseProblem == true) && p.getFile()
                      .getParentFile().getAbsolutePath().
                      equals(file.getAbsolutePath()) == true))
              {
                problemlist.remove(i);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Checks if the ProjectLayer has problems with the associated IEditableContent<code>ec
   * </code> and the filter parameters <code>type</code> and <code>problemSubType</code>
   * 
   * @param ec
   * the IEditableContent to check if there are problems
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be Logical ORed
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   * @return <code>true</code> if there are problems
   */
  public boolean hasProblems(IEditableContent ec, int type, Class problemSubType)
  {
    File file = getFile(ec);
    return hasProblems(file, type, problemSubType);
  }
  
  /**
   * Checks if the ProjectLayer has problems with the associated File<code>file</code> and the
   * filter parameters <code>type</code> and <code>problemSubType</code>
   * 
   * @param file
   * the File to check if there are problems
   * @param type
   * the Problem type defined in {@link IProblem}. Multiple types can be Logical ORed
   * @param problemSubType
   * the optional filter for additional problem instance types e.g.
   * <code>AbstractNetlist3eProblem</code>
   * @return <code>true</code> if there are problems
   */
  public boolean hasProblems(java.io.File file, int type, Class problemSubType)
  {
    if (getProblems(file, type, problemSubType) != null)
    {
      return true;
    }
    return false;
  }
  
  /**
   * Removes the problems from this ProjectLayer that have already been added to the layer
   */
  public void clearProblems()
  {
    // Drops every problem list, regardless of type or subtype.
    m_problems.clear();
  }
  
  /**
   * adds the given problems to the internal problem map, replacing the problem lists of files
   * already contained
   * 
   * @param problems
   * the problems to add
   */
  public void addProblems(HashMap problems)
  {
    if (problems != null)
    {
      // Replaces whole per-file lists rather than merging them. The given lists are stored as they
      // are, so later clearProblems calls edit them.
      m_problems.putAll(problems);
    }
  }
  
  /**
   * appends a list of problems to the layer
   * 
   * @param ec
   * the IEditableContent to which all problems of <code>list</code> are associated
   * @param list
   * the problem list containing the problmes to add
   */
  public void addProblemList(IEditableContent ec, List list)
  {
    File file = getFile(ec);
    addProblemList(file, list);
  }
  
  /**
   * appends a list of problems to the layer
   * 
   * @param file
   * the File to which all problems of <code>list</code> are associated
   * @param list
   * the problem list containing the problems to add
   */
  public void addProblemList(File file, List list)
  {
    if (m_problems == null)
    {
      m_problems = new HashMap();
    }
    // Problems without a file are kept under ERROR_DUMMY_FILE.
    if (file == null)
    {
      file = ERROR_DUMMY_FILE;
    }
    List p = (List) m_problems.get(file);
    if (p == null)
    {
      p = new ArrayList();
      m_problems.put(file, p);
    }
    // The problems are appended without a duplicate check, unlike in addProblem.
    p.addAll(list);
  }

  /**
   * appends a problem to the layer
   * 
   * @param ec
   * the IEditableContent to which the <code>problem</code> is associated
   * @param problem
   * the problem to add
   */
  public void addProblem(IEditableContent ec, IProblem problem)
  {
    File file = getFile(ec);
    addProblem(file, problem);
  }
  
  /**
   * appends a problem to the layer
   * 
   * @param file
   * the File to which the <code>problem</code> is associated
   * @param problem
   * the problem to add
   */
  public void addProblem(File file, IProblem problem)
  {
    if (m_problems == null)
    {
      m_problems = new HashMap();
    }
    if (file == null)
    {
      file = ERROR_DUMMY_FILE;
    }
    List p = (List) m_problems.get(file);
    if (p == null)
    {
      p = new ArrayList();
      m_problems.put(file, p);
    }
    // An equal problem is removed before the add, so adding a problem equal to a stored one
    // replaces it and moves it to the end of the list.
    if (p.contains(problem))
    {
      // replace an equal existing problem
      p.remove(problem);
    }
    p.add(problem);
  }
  
  /**
   * This method returns the domain of the succeeding layer.
   * 
   * @return the domain name of succeeding layer
   */
  public abstract String getSucceedingLayerDomain();
  
  /**
   * Returns the editable content associated with the given <code>file</code> from the internal
   * editable content cache.
   * 
   * @param file the file
   * @return the editable content associated with the given <code>file</code> from the internal
   * editable content cache.
   */
  public IEditableContent getContent(File file)
  {
    // This is a cache lookup only. It returns null for an uncached file and never creates content.
    IEditableContent ec = (IEditableContent) editableContentCache.get(file);
    return ec;
  }
  
  /**
   * creates an IEditableContent for the file given, and adds it to the cache so it can be later
   * obtained by calling getContent(File); an already cached IEditableContent is updated instead
   * 
   * @param file
   * the file the IEditableContent should wrap
   * @return
   * the IEditableContent created for file and added to the cache
   */
  public IEditableContent cacheEditableContent(File file)
  {
    // Attaches the file to the parent project on every call. An existing entry is refreshed and
    // returned even if its update fails. A new entry goes into both the forward and the reverse
    // map.
    file.setFileContainer(project);
    IEditableContent ec = (IEditableContent) editableContentCache.get(file);
    if (ec != null)
    {
      try
      {
        ec.update();
      }
      catch (AbstractDetailedException ade)
      {
      }
    }
    else
    {
      ec = createEditableContent(file);
      editableContentCache.put(file, ec);
      reverseEditableContentCache.put(ec, file);
    }
    return ec;
  }
  
  /**
   * Returns the file associated with the given {@link IEditableContent}. If no file is associated,
   * the method goes along with the hierarchy (use {@link IEditableContent#getParent() getParent()})
   * until a file is found.
   * 
   * @param ec the entry
   * @return the associated file or <code>null</code> if no file is associated with this editable
   * content nor with any parent editable content of this content
   */
  public File getFile(IEditableContent ec)
  {
    // A direct entry wins. Otherwise the parent chain is followed recursively, so the chain must
    // end in a null parent. A null content gives null.
    File file = (File) reverseEditableContentCache.get(ec);
    if (file != null)
    {
      return file;
    }
    if (ec != null)
    {
      if (ec.getParent() != null)
      {
        return getFile(ec.getParent());
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }
  
  /**
   * @return <code>true</code> if this layer supports directories.
   */
  public boolean supportsDirectories()
  {
    // With the default of false, isFileInDirectory and isSourceDirectory always return false and
    // listSourceDirectories returns null.
    return false;
  }
  
  /**
   * Returns <code>true</code> if <code>file</code> is part of one of the source directories.
   * 
   * @param file
   * @return
   */
  public boolean isFileInDirectory(File file)
  {
    return isFileInDirectory(file, false);
  }
  
  /**
   * Returns <code>true</code> if <code>file</code> is part of one of the source directories. If
   * <code>cache</code> is set to <code>true</code>, the file is cached manually marked to be
   * part of one of the directories.
   * 
   * @param file
   * @param cache
   * @return
   */
  public boolean isFileInDirectory(File file, boolean cache)
  {
    // The first source directory found to contain the file decides the answer. With cache set and
    // the file existing, the file is added once to that directory's list.
    if (supportsDirectories())
    {
      Set keys = directoryCache.keySet();
      Iterator it = keys.iterator();
      while (it.hasNext())
      {
        File dir = (File) it.next();
        if (FileUtils.isParentOf(dir, file))
        {
          if (cache && file.exists())
          {
            List files = (List) directoryCache.get(dir);
            if (!files.contains(file))
            {
              files.add(file);
            }
          }
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Returns the source directory in which the <code>ec</code> is located.
   * 
   * @param ec
   * @return the source directory in which <code>ec</code> is located.
   */
  public File getSourceDirectory(IEditableContent ec)
  {
    return (File) reverseDirectoryCache.get(ec);
  }
  
  /**
   * List all source directories.
   * 
   * @return List of source directories
   */
  public List listSourceDirectories()
  {
    if (supportsDirectories())
    {
      return new ArrayList(directoryCache.keySet());
    }
    // Returns null when directories are unsupported; otherwise a copy of the directory keys.
    return null;
  }
  
  /**
   * returns <code>true</code> if <code>directory</code> is one of the source directories or if
   * it is a parent directory of a source directory
   * 
   * @param directory
   * @return
   */
  public boolean isSourceDirectory(java.io.File directory)
  {
    if (supportsDirectories())
    {
      // True for a source directory itself, or for any directory that FileUtils.isParentOf places
      // under a source directory.
      if (directoryCache.containsKey(directory))
      {
        return true;
      }
      else
      {
        Set keys = directoryCache.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext())
        {
          File krnl = (File) it.next();
          if (!directory.equals(krnl))
          {
            if (!FileUtils.isParentOf(krnl, directory))
            {
              continue;
            }
          }
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * removes <code>file</code> and the IEditableContent associated with file <code>file</code>
   * for this ProjectLayer
   * 
   * @param file
   * the file to be removed
   */
  public void removeContentFromCache(File file)
  {
    // Removes the file's content from all three maps.
    IEditableContent ec = (IEditableContent) editableContentCache.get(file);
    editableContentCache.remove(file);
    reverseEditableContentCache.remove(ec);
    reverseDirectoryCache.remove(ec);
  }
  
  /**
   * removes <code>ec</code> and the File associated with <code>ec</code> for this ProjectLayer
   * 
   * @param ec
   * the IEditableContent to be removed
   */
  public void removeContentFromCache(IEditableContent ec)
  {
    File file = (File) reverseEditableContentCache.get(ec);
    reverseEditableContentCache.remove(ec);
    reverseDirectoryCache.remove(ec);
    editableContentCache.remove(file);
  }
  
  /**
   * clears the editable content cache
   */
  public void clearCache()
  {
    // directoryCache is kept, so source directories survive a cache clear.
    editableContentCache.clear();
    reverseEditableContentCache.clear();
    reverseDirectoryCache.clear();
  }

  /**
   * returns the build command that is performed once for a full-build and (possibly partially)
   * performed incrementally on any changes in the project layer content.
   * 
   * @return BuildCommand to be run for depencency building
   */
  public abstract IBuildCommand getBuildCommand();
  
  public void dispose()
  {
    // Clears listeners and the content caches; problems and source directories remain.
    projectListeners.clear();
    clearCache();
  }
}
