package velsato.framework.frame.navigators;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import velsato.editor.Named;
import velsato.editor.PreferencesProperties;
import velsato.util.file.FileUtils;
import velsato.util.project.AbstractProjectLayer;
import velsato.util.project.FileContent;
import velsato.util.project.IEditableContent;
import velsato.util.project.IEditableContentChild;
import velsato.util.properties.IProperties;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content Providers provide the data structure that is to be
 * displayed within the tree navigator. This ContentProvider is specialized for the projects.
 */
public abstract class AbstractTreeContentProvider implements ITreeContentProvider
{

  /** The resource bundle. */
  public ResourceBundle m_resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.framework.navigators");
  /** The root object. */
  public Object root;
  /** The cache. */
  public Hashtable cache = new Hashtable();
  /** The tree navigator. */
  public AbstractTreeNavigator parent;

  /** The system properties. */
  public static IProperties m_systemProperties = new PreferencesProperties("velsato.ide");

  /** The package cache. */
  public HashMap m_packageCache = new HashMap();
  /** The package cache in reverse order (JavaPackage => File). */
  public HashMap m_reversePackageCache = new HashMap();

  /**
   * Creates a new content provider.
   * 
   * @param navigator the Navigator for which this ContentProvider has been requested
   */
  public AbstractTreeContentProvider(AbstractTreeNavigator navigator)
  {
    parent = navigator;
  }

  /**
   * Gets all root elements of the given layer.
   * 
   * @param layer the layer of which all root elements are requested
   * 
   * @return an array of all root elements of the given layer
   */
  public Object[] getRootElements(AbstractProjectLayer layer)
  {
    List dirs = layer.listSourceDirectories();
    List list = layer.listContents(null);
    Set set = new HashSet();

    if (dirs != null)
    {
      set.addAll(dirs);
    }

    // && binds tighter than ||, so this reads "contents exist, or source directories exist". Only
    // when both are missing is the placeholder returned.
    if (list != null && !list.isEmpty() || (!set.isEmpty()))
    {
      // mapPaths clears all three caches on every call, even when list is null, so each root
      // computation rebuilds the cache state.
      set.addAll(mapPaths(list == null ? null : (IEditableContent[] )list.toArray(new IEditableContent[list.size()]),layer));
      return set.toArray();
    }
    else
    {
      // The placeholder is a plain String, and getParent() maps any String back to root.
      return new Object[] { m_resourceBundle.getString("no.entries") };
    }
  }

  /**
   * Gets children.
   * 
   * @param element the element for which the children are requested
   * 
   * @return the children
   * 
   * @see ITreeContentProvider#getChildren(Object)
   */
  public Object[] getChildren(Object element)
  {
    if (element instanceof AbstractProjectLayer)
    {
      return getRootElements((AbstractProjectLayer )element);
    }
    else
    {
      if (element instanceof File)
      {
        List list;
        // A key mapped to null falls through to listEntries() just like a missing key.
        if (m_packageCache.containsKey(element) && (list = (List )m_packageCache.get(element)) != null)
        {
          return list.toArray();
        }
        else
        {
          // Directories that are not in the package cache list the entries that mapPaths grouped
          // under them in cache.
          return listEntries((File )element);
        }
      }
      else
      {
        Object[] obj;
        if (element instanceof IEditableContentChild && (obj = ((IEditableContentChild )element).getChildren()) != null)
        {
          return obj;
        }
      }
    }
    return new Object[] {};
  }

  /**
   * Gets parent.
   * 
   * @param element the element for which the parent is requested
   * 
   * @return the parent
   * 
   * @see ITreeContentProvider#getParent(Object)
   */
  public Object getParent(Object element)
  {
    // The reverse cache is checked first. Packages and entries under a source directory therefore
    // report that directory, even though JavaPackage is itself a File.
    if (m_reversePackageCache.containsKey(element))
    {
      return (m_reversePackageCache.get(element));
    }
    if (element instanceof AbstractProjectLayer)
    {
      return null;
    }
    else
    {
      if (element instanceof IEditableContent)
      {
        IEditableContent content;
        if ((content = (IEditableContent )element).getParent() != null)
        {
          return content.getParent();
        }
        else
        {
          // Content without its own parent falls back to the directory or package that mapPaths
          // recorded for it.
          return cache.get(content);
        }
      }
      else
      {
        if (element instanceof File)
        {
          return root;
        }
        else
        {
          if (element instanceof String)
          {
            return root;
          }
          else
          {
            if (element instanceof IEditableContentChild)
            {
              return ((IEditableContentChild )element).getParent();
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Has children?.
   * 
   * @param element the element to check
   * 
   * @return <code>true</code> if there are children,
   *         <code>false</code> if not.
   * 
   * @see ITreeContentProvider#hasChildren(Object)
   */
  public boolean hasChildren(Object element)
  {
    // This builds the full child array. For a project layer it reruns getRootElements and so
    // clears and rebuilds the caches.
    if (getChildren(element).length > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * Get elements.
   * 
   * @param element the element for which the elements are requested
   * 
   * @return an array of elements to display
   * 
   * @see ITreeContentProvider#getElements(Object)
   */
  public Object[] getElements(Object element)
  {
    return getChildren(element);
  }

  /**
   * Dispose.
   * 
   * @see ITreeContentProvider#dispose()
   */
  public void dispose()
  {
    cache.clear();
    root = null;
  }

  /**
   * Input changed.
   * 
   * @param newInput the new input of the root element
   * 
   * @see ITreeContentProvider#inputChanged(Viewer, Object, Object)
   */
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
  {
    this.root = newInput;
    cache.clear();
  }

  /**
   * Maps paths.
   * 
   * @param implementationEntries the entries to map
   * 
   * @return a list of mapped paths
   */
  public List mapPaths(IEditableContent[] implementationEntries, AbstractProjectLayer layer)
  {
    List ret = new Vector();
    // Entries from any previous call are dropped, so the caches reflect only the latest layer
    // mapped.
    cache.clear();
    m_packageCache.clear();
    m_reversePackageCache.clear();

    if (implementationEntries == null)
    {
      return ret;
    }

    // The loop runs from last to first, so ret and each package list follow the reverse of the
    // input order.
    for (int i = implementationEntries.length - 1; i >= 0; i--)
    {
      IEditableContent ic = implementationEntries[i];

      if (ic instanceof FileContent)
      {
        velsato.util.file.File impl;
        if ((impl = layer.getSourceDirectory(ic)) != null)
        {
          if (!ret.contains(impl))
          {
            ret.add(impl);
          }

          List l;
          if ((l = (List )m_packageCache.get(impl)) == null)
          {
            l = new ArrayList();
            m_packageCache.put(impl,l);
          }

          if (ic instanceof Named)
          {
            String pkgName = ((Named )ic).getPackageName();
            JavaPackage jp = new JavaPackage(impl,pkgName);

            // JavaPackage extends File, so indexOf matches by path. The same source directory and
            // name give one shared package entry.
            int idx = l.indexOf(jp);

            if (idx < 0)
            {
              l.add(jp);
            }
            else
            {
              jp = (JavaPackage )l.get(idx);
              // A named entry joining an existing package means the package is no longer
              // resources-only.
              jp.setContainsOnlyResources(false);
            }

            m_reversePackageCache.put(jp,impl);
            cache.put(ic,jp);
          }
          else
          {
            String pkg;
            
            // The path from the source directory to the entry's parent is the package path. Null
            // or empty means the entry sits directly in the source directory.
            if ((pkg = FileUtils.getRelativeDirectory(impl,new File(ic.getParentString()))) != null && pkg.length() > 0)
            {
              JavaPackage jp = new JavaPackage(impl,pkg);
              if (l.indexOf(jp) < 0)
              {
                l.add(jp);
                // Only a newly created package is flagged. An existing one keeps its flag, so a
                // package first made by a Named entry stays false.
                jp.setContainsOnlyResources(true);
              }
              cache.put(ic,jp);
              m_reversePackageCache.put(jp,impl);
            }
            else
            {
              // Unlike packages, these entries are added without a duplicate check.
              l.add(ic);
              m_reversePackageCache.put(ic,impl);
            }
          }
        }
        else
        {
          String parent;
          if ((parent = ic.getParentString()) != null)
          {
            // Entries outside any source directory are grouped under their parent directory as a
            // plain File.
            File f = new File(parent);
            if (!ret.contains(f))
            {
              ret.add(f);
            }
            cache.put(ic,f);
          }
          else
          {
            // An entry with no parent is listed at the top level directly.
            ret.add(ic);
          }
        }
      }
      else
      {
        ret.add(ic);
      }
    }
    return ret;
  }

  /**
   * List entries of the given file.
   * 
   * @param impl the implementation File
   * 
   * @return a list with all classes implementing the given file
   */
  public IEditableContent[] listEntries(File impl)
  {
    List ret = new ArrayList();
    for (Iterator i = cache.keySet().iterator(); i.hasNext();)
    {
      IEditableContent key = (IEditableContent )i.next();
      // Every cache value is taken to be a File, and a JavaPackage satisfies that. The lookup is a
      // linear scan over the whole cache.
      File val = (File )cache.get(key);
      if (val.equals(impl))
      {
        ret.add(key);
      }
    }
    IEditableContent[] arr = new IEditableContent[ret.size()];
    ret.toArray(arr);
    return arr;
  }
}
