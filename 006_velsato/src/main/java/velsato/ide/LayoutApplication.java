/*
 * Models a layout application: an ordered list of pages with unique names, a list of components, a
 * selection set and a link to a layout library. Library frames are cached for the whole process in
 * pluginCache, which maps a library path to a LibraryCache. loadLibraryFrames fills that cache
 * once per path by wrapping each convertible Component as a LayoutComponent and registering it.
 * Registering also loads a painter and a display class from a plugin jar named after the frame's
 * sourceName. Until setLibrary has loaded a library, findFrame and getFrame return null and
 * getFrames returns an empty list; once dispose has run, many methods return early or return null.
 */
package velsato.ide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.component.IEntityFilter;
import velsato.util.display.ImageStream;
import velsato.util.file.File;
import velsato.util.library.Library;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.plugin.PluginClassLoader;
import velsato.util.project.Project;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

public final class LayoutApplication extends AbstractEntity
  implements ChildContainer, ValueCallback, IStepListener
{
  // Per-library cache of layout components, painters, display classes and plugin class loaders
  private static final class LibraryCache
  {

    /**
     * Frames keyed by layoutName; a later frame with the same name replaces the earlier one.
     */
    public HashMap layouts;
    /**
     * markers, displayClasses and loaders are keyed by a frame's sourceName, so frames that share
     * a sourceName also share one painter instance.
     */
    public HashMap markers;
    public HashMap displayClasses;
    public HashMap loaders;

    public LibraryCache()
    {
      layouts = new HashMap();
      markers = new HashMap();
      displayClasses = new HashMap();
      loaders = new HashMap();
    }
  }


  private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout.application");
  private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
  private static ImageStream icon = imageLoader.getImageStream("layout_application_icon.gif");
  /**
   * Pages in display order; addPage inserts at an index, while the copy constructor appends
   * clones.
   */
  private List pages;
  public LayoutApplicationContent layer;
  public Project project;
  private HashSet selectedEntities;
  public Library library;
  private LayoutComponent frame;
  private List components;
  /**
   * Names reserved by createEntity, addPage and the copy constructor; a failed addPage is the only
   * thing that removes one.
   */
  private Set pageNames;
  private String nameField;
  private boolean enabled;
  private boolean disposed;
  /**
   * Shared by all instances and keyed by library path; nothing in this class removes entries.
   */
  private static HashMap pluginCache;

  private boolean isNameTaken(String s)
  {
    return pageNames.contains(s);
  }

  /**
   * Creates a child container for layout under parent, names it uniquely against pageNames, and
   * returns it, or returns null if any step throws. Without desc, the description is the layout
   * name after its last dot, so "com.x.Button" gives "Button"; if that is taken, the candidates
   * are "Button_0", "Button_1" and so on. The bit with value 2 in layout.level selects
   * ProjectNodeContainer over ConfigurableObject.
   */
  public final ConfigSettings createEntity(LayoutComponent layout, ChildContainer parent, String desc, String name)
  {
    try
    {
      String s;
      if(desc != null)
        s = desc;
      else
      {
        s = layout.layoutName;
        int j = s.lastIndexOf(".");
        if (j > 0)
          s = s.substring(j + 1);
      }
      int i = 0;
      String s1 = s;
      for(; pageNames.contains(s1); s1 = s + "_" + i++);
      ConfigSettings microContainer;
      if((layout.level & 2) != 0)
        microContainer = new ProjectNodeContainer(layout);
      else
        microContainer = new ConfigurableObject(layout);
      microContainer.setProfile(parent);
      try {
        // parent makes the name unique. If that throws MessageException2, the exception's message
        // is used as the name instead, and a second failure leaves the name unset.
        if(name != null) microContainer.setName(parent.uniquePageName(name));
      }
      catch (MessageException2 e) {
        try {
          microContainer.setName(e.message);
        }
        catch (MessageException2 e1) { }
      }
      microContainer.setDescription(s1);
      pageNames.add(s1);
      parent.addEntity(microContainer);
      return microContainer;
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
    return null;
  }

  /**
   * Returns the live list, not a copy, unlike getPages.
   */
  public final List getComponents()
  {
    if(disposed)
      return null;
    else
      return components;
  }

  public final void addComponent(Cursor2 component)
  {
    if(disposed)
      return;
    components.add(component);
    // Listeners receive code 128 for an added component; addPage uses 16 for a page.
    fireChange(this, component, 128);
  }

  public final boolean isSelected(ConfigSettings entity)
  {
    if(entity != null && entity.getIdentifier().equals(nameField))
      return true;
    else
      return false;
  }

  private static LibraryCache getLibraryCache(Library library)
  {
    // Returns null for a null library or one whose frames were never loaded.
    if(library == null)
      return null;
    return (LibraryCache)pluginCache.get(library.getPath());
  }

  /**
   * Needs a LibraryCache to be registered already under the library's path, which
   * loadLibraryFrames does before filtering; otherwise getLibraryCache returns null and this line
   * throws NullPointerException.
   */
  private static void registerFrame(LayoutComponent layout, Library library)
  {
    ((HashMap)getLibraryCache(library).layouts).put(layout.layoutName, layout);
    loadPlugin(layout.sourceName, layout, library);
  }

  /**
   * Makes sure the library's cache holds a class loader, painter and display class for sourceName
   * s, then sets the cached painter, possibly null, as layout.layoutData. The class names come
   * from the Painter-Class and Display-Class entries in the manifest of <plugin
   * dir>/LayoutEdit/s.jar; for s "Button" that file is Button.jar. When the jar, manifest or class
   * is missing, the Exception is swallowed and that entry stays uncached.
   */
  private static void loadPlugin(String s, LayoutComponent layout, Library library1)
  {
    String displayClassName = null;
    String painterClassName = null;
    LibraryCache cache = getLibraryCache(library1);
    Marker marker = (Marker)cache.markers.get(s);
    java.lang.Class displayClass = (java.lang.Class)cache.displayClasses.get(s);
    PluginClassLoader pluginloader = (PluginClassLoader)cache.loaders.get(s);
    // If any one entry is missing, a fresh loader replaces the cached one, searching the jar if it
    // exists and then the library path; only the missing painter or display class is loaded
    // through it.
    if(pluginloader == null || marker == null || displayClass == null)
    {
      String pluginDir = Directories.getPath("plugin");
      File file = new File(pluginDir, "LayoutEdit");
      File file1 = new File(file.getAbsolutePath(), s + ".jar");
      pluginloader = new PluginClassLoader(new String[0]);
      if(file1.exists())
      {
        JarFile jarfile = null;
        try
        {
          jarfile = new JarFile(file1);
          Manifest manifest = jarfile.getManifest();
          Attributes attributes = manifest.getMainAttributes();
          displayClassName = attributes.getValue("Display-Class");
          painterClassName = attributes.getValue("Painter-Class");
        }
        catch(Exception _ex) { }
        finally
        {
          if(jarfile != null)
            try
            {
              jarfile.close();
            }
            catch(Exception _ex) { }
        }
        pluginloader.addPath(file1);
      }
      pluginloader.addPath(library1.getPath());
      cache.loaders.put(s, pluginloader);
      if(marker == null)
        try
        {
          java.lang.Class painterClass = java.lang.Class.forName(painterClassName, true, pluginloader);
          marker = (Marker)painterClass.newInstance();
          cache.markers.put(s, marker);
        }
        catch(Exception _ex) { }
      if(displayClass == null)
        try
        {
          java.lang.Class loadedDisplayClass = java.lang.Class.forName(displayClassName, true, pluginloader);
          cache.displayClasses.put(s, loadedDisplayClass);
        }
        catch(Exception _ex) { }
    }
    layout.layoutData = marker;
  }

  public final LayoutComponent findFrame(String s)
  {
    LibraryCache cache = getLibraryCache(library);
    if(cache != null)
    {
      LayoutComponent layout = (LayoutComponent)cache.layouts.get(s);
      return layout;
    } 
    else
    {
      return null;
    }
  }

  /**
   * Matches level exactly, unlike createEntity's bit test.
   */
  private List getFramesOfKind(int i)
  {
    ArrayList arraylist = new ArrayList();
    for(Iterator iterator = getFrames().iterator(); iterator.hasNext();)
    {
      LayoutComponent layout = (LayoutComponent)iterator.next();
      if(layout.level == i)
        arraylist.add(layout);
    }

    return arraylist;
  }

  /**
   * Returns a copy in HashMap order, so callers can change it without touching the cache.
   */
  public final List getFrames()
  {
    LibraryCache cache = getLibraryCache(library);
    if(cache != null)
    {
      ArrayList arraylist = new ArrayList((java.util.Collection)cache.layouts.values());
      return arraylist;
    } 
    else
    {
      return new ArrayList();
    }
  }

  /**
   * Runs at most once per library path. The empty LibraryCache is stored before filtering because
   * the filter registers each accepted Component into it. Components whose conversion throws
   * IdeException7 are left out, and if none is accepted an IdeException is thrown.
   */
  private static void loadLibraryFrames(Library library1) throws IdeException
  {
    String s = library1.getPath();
    if(!pluginCache.containsKey(s))
    {
      pluginCache.put(s, new LibraryCache());
      ArrayList arraylist = library1.getEntityListByFilter(
          new IEntityFilter()
            {
              public final boolean accept(IEntity entity)
              {
                if(entity instanceof Component)
                {
                  LayoutComponent frame;
                  try
                  {
                    frame = new LayoutComponent((Component)entity);                 
                  }
                  catch(IdeException7 e)
                  {
                    return false;
                  }
                  registerLayout(frame, library1);
                  return true;
                } 
                else
                {
                  return false;
                }
              }
            }, true);
      if(arraylist.isEmpty())
        throw new IdeException(resourceBundle.getString("not.a.layout.library") + " " + library1.getName());
    }
  }

  /**
   * Loads the library's frames if needed and takes the first level-4 frame as frame, throwing
   * IdeException if there is none; with several level-4 frames the choice follows HashMap order.
   * Passing null only clears library and keeps the previous frame.
   */
  public final void setLibrary(Library library1)
    throws IdeException
  {
    if(disposed)
      return;
    library = library1;
    if(library != null)
    {
      loadLibraryFrames(library1);
      List list = getFramesOfKind(4);
      if(!list.isEmpty())
        frame = (LayoutComponent)list.get(0);
      else
        throw new IdeException(resourceBundle.getString("no.frame.class.found") + " " + library.getName());
    }
  }

  private void notifyListeners(DeviceEvent event)
  {
    if(!enabled)
      return;
    if(disposed)
      return;
    HashSet hashset = new HashSet(selectedEntities);
    for(Iterator iterator = hashset.iterator(); iterator.hasNext();)
      iterator.next();

  }

  public final void fireChange(ProfileSource source, Object obj, int i)
  {
    if(disposed)
      return;
    notifyListeners(new DeviceEvent(source, obj, i));
  }

  public LayoutApplication(Project project)
  {
    super("layout", null);
    pages = new ArrayList();
    selectedEntities = new HashSet();
    components = new ArrayList();
    pageNames = new HashSet();
    enabled = true;
    disposed = false;
    this.project = project;
  }

  /**
   * Copy used by clone. It gets a new layer content over the same file and parent layer, shares
   * project, library and frame, and takes clones of every page and component. Pages are appended
   * directly, skipping addPage's uniqueness and owner checks, and then reparented to the copy; the
   * source must have a layer.
   */
  private LayoutApplication(LayoutApplication layoutapplication)
  {
    this(layoutapplication.project);
    layer = new LayoutApplicationContent(layoutapplication.layer.getFile(), layoutapplication.layer.getParentLayer());
    layer.name = layoutapplication.layer.getName();
    selectedEntities = new HashSet(layoutapplication.selectedEntities);
    library = layoutapplication.library;
    frame = layoutapplication.frame;
    for(Iterator iterator = layoutapplication.pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      ApplicationContainer workspacetab1 = (ApplicationContainer)workspacetab.clone();
      pages.add(workspacetab1);
      pageNames.add(workspacetab1.getIdentifier());
      workspacetab1.setProfile(this);
    }

    Cursor2 cursor2d;
    for(Iterator iterator1 = layoutapplication.components.iterator(); iterator1.hasNext(); components.add(cursor2d.clone()))
      cursor2d = (Cursor2)iterator1.next();

  }

  /**
   * Takes the name from the layer file without its extension, so "main.layout" gives "main".
   * m_name is set directly, so no file is renamed the way setName would rename it.
   */
  public final void setLayer(LayoutApplicationContent content)
  {
    layer = content;
    m_name = content.getFile().getName();
    int i = m_name.lastIndexOf(".");
    if(i > 0)
      m_name = m_name.substring(0, i);
    content.name = m_name;
  }

  /**
   * Returns s unchanged if no page's getName equals it; otherwise returns s with the first free
   * counter appended. Plain "Page" gives "Page_2", because i starts at 1 and is incremented before
   * use. A name that ends in _digits continues from those digits, so "Page_5" gives "Page_6" if
   * that is free; digits too large for an int leave i at 1.
   */
  public final String uniquePageName(String s)
  {
    boolean flag = false;
    for(Iterator iterator = pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      if(workspacetab.getName().equals(s))
      {
        flag = true;
        break;
      }
    }

    if(!flag)
      return s;
    int i = 1;
    String s1 = s;
    if(s.matches(".+_\\d+"))
    {
      int j = s.lastIndexOf("_");
      try
      {
        i = Integer.parseInt(s.substring(j + 1));
      }
      catch(NumberFormatException _ex) { }
      s1 = s1.substring(0, j);
    }
    String s2;
    do
    {
      i++;
      s2 = s1 + "_" + i;
      boolean flag1 = false;
      for(Iterator iterator1 = pages.iterator(); iterator1.hasNext();)
      {
        ApplicationContainer workspacetab1 = (ApplicationContainer)iterator1.next();
        if(workspacetab1.getName().equals(s2))
        {
          flag1 = true;
          break;
        }
      }

      if(!flag1)
        break;
    } while(true);
    return s2;
  }

  /**
   * With a layer present, also renames the layer file in the same directory and keeps its
   * extension, so "new" on "old.layout" gives "new.layout". layer.name changes even if renameTo
   * fails, but m_file only follows a successful rename. s must not be null, and the current name
   * is ignored.
   */
  @Override
  public final void setName(String s)
  {
    if(disposed)
      return;
    if(s.equals(m_name))
      return;
    super.setName(s);
    if(layer != null)
    {
      layer.name = s;
      File file = layer.getFile();
      String s1 = file.getParent();
      String s2 = file.getName();
      int i = s2.lastIndexOf(".");
      String s3 = "";
      if(i > 0)
        s3 = s2.substring(i, s2.length());
      File file1 = new File(s1, s + s3);
      if(file.renameTo(file1))
        layer.m_file = file1;
      visit(this, 2);
    }
  }

  public final String getDisplayName()
  {
    String s = getName();
    return s;
  }

  /**
   * A negative type selects every page, and the result is always a new list.
   */
  private List getPagesOfKind(int type)
  {
    if(disposed)
      return null;
    ArrayList arraylist = new ArrayList();
    Iterator iterator = pages.iterator();
    do
    {
      if(!iterator.hasNext())
        break;
      Object obj = iterator.next();
      if(type < 0 || ((ApplicationContainer)obj).getType() == type)
        arraylist.add(obj);
    } while(true);
    return arraylist;
  }

  /**
   * Inserts the page at index i, or appends it when i is outside 0..size. A taken identifier gets
   * the first free suffix from _1 upward, and that name is set as the description. If the
   * reparented page has no owner, the page and its name are removed again, load is called on the
   * page and IdeException7 is thrown.
   */
  public final void addPage(ApplicationContainer workspacetab, int i)
    throws IdeException7
  {
    String s = workspacetab.getIdentifier();
    int j = 0;
    for(; isNameTaken(s); s = workspacetab.getIdentifier() + "_" + ++j);
    pageNames.add(s);
    if(j != 0)
      workspacetab.setDescription(s);
    if(i >= 0 && i <= pages.size())
      pages.add(i, workspacetab);
    else
      pages.add(workspacetab);
    workspacetab.setProfile(this);
    if(workspacetab.getOwner() == null)
    {
      pages.remove(workspacetab);
      pageNames.remove(s);
      workspacetab.load();
      throw new IdeException7("No component representation found for pages!");
    }
    notifyListeners(new DeviceEvent(this, workspacetab, 16));
  }

  public final ChildContainer getParent2()
  {
    return null;
  }

  public final List getPages()
  {
    if(disposed)
      return null;
    else
      return getPagesOfKind(-1);
  }

  @Override
  public final ImageStream getIcon()
  {
    return icon;
  }

  public final Object getValue(MemberInfo2 memberinfo)
  {
    return null;
  }

  public final HashMap getParameters()
  {
    return null;
  }

  public final LayoutComponent getFrame()
  {
    return frame;
  }

  private void clearSelection()
  {
    if(disposed)
      return;
    selectedEntities.clear();
    for(Iterator iterator = pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      workspacetab.clearObservers();
    }

  }

  public final void applyName(String s)
  {
    setName(s);
  }

  /**
   * Checks each page's identifier, then that page's children, before moving to the next page; the
   * first match wins.
   */
  public final ConfigSettings findEntityByName(String s)
  {
    if(s == null)
      return null;
    if(disposed)
      return null;
    for(Iterator iterator = pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      if(workspacetab.getIdentifier().equals(s))
        return workspacetab;
      ConfigSettings microcontainer = workspacetab.findChildByName(s);
      if(microcontainer != null)
        return microcontainer;
    }

    return null;
  }

  public final void setAttribute(String s, String s1)
  {
  }

  public final void visit(ProfileSource source, int i)
  {
    if(disposed)
      return;
    new ChangeEvent(source, i);
    HashSet hashset = new HashSet(selectedEntities);
    for(Iterator iterator = hashset.iterator(); iterator.hasNext();)
      iterator.next();
  }

  /**
   * Only ApplicationContainer instances are added; any other container is ignored without an
   * error.
   */
  private void addEntityAt(ConfigSettings microcontainer, int i)
    throws IdeException7
  {
    if(disposed)
      return;
    if(microcontainer instanceof ApplicationContainer)
      addPage((ApplicationContainer)microcontainer, i);
  }

  public final void addEntity(ConfigSettings microcontainer)
    throws IdeException7
  {
    // -1 is out of range, so addPage appends.
    addEntityAt(microcontainer, -1);
  }

  public final List getChildren()
  {
    return null;
  }

  public final void setProfile(ChildContainer parent)
  {
  }

  public final void setListener(NavigatorEntry entry, ProjectKey2 key)
  {
  }

  public final void setSetting(MemberInfo2 memberinfo, String s)
  {
  }

  public final void setSettings(MemberInfo2 memberinfo, String as[])
  {
  }

  public final void setConfig(Duplicable config)
  {
  }

  public final Duplicable getConfig()
  {
    return null;
  }

  public final void setValue(MemberInfo2 memberinfo, Object obj)
  {
  }

  /**
   * disposePages and clearSelection both return early once disposed is true, so the flag is set
   * only after they have run.
   */
  public final void dispose()
  {
    if(disposed)
      return;
    disposePages();
    clearSelection();
    components = null;
    disposed = true;
  }

  private void disposePages()
  {
    if(disposed)
      return;
    for(Iterator iterator = pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      if(workspacetab != null)
        workspacetab.load();
    }
    pages.clear();
  }

  public final void refreshPages()
  {
    if(disposed)
      return;
    for(Iterator iterator = pages.iterator(); iterator.hasNext();)
    {
      ApplicationContainer workspacetab = (ApplicationContainer)iterator.next();
      if(workspacetab != null)
        workspacetab.save();
    }
  }

  public final String getFrameName()
  {
    if(frame != null)
      return frame.layoutName;
    else
      return null;
  }

  /**
   * Returns null once disposed; otherwise returns a copy made by the private copy constructor.
   */
  @Override
  public final Object clone()
  {
    if(disposed)
      return null;
    else
      return new LayoutApplication(this);
  }

  /**
   * Needs a non-null layer.
   */
  @Override
  public final int hashCode()
  {
    return ("Application_" + getName() + "_" + layer.getAbsolutePath()).hashCode();
  }

  @Override
  public final boolean equals(Object obj)
  {
    if(obj == this)
      return true;
    if(obj instanceof LayoutApplication)
    {
      LayoutApplication other = (LayoutApplication)obj;
      if(project == other.project)
        return layer.equals(other.layer);
    }
    return false;
  }

  static
  {
    pluginCache = new HashMap();
  }

  /**
   * Called from the loadLibraryFrames filter; the cache precondition of registerFrame applies here
   * as well.
   */
  public static void registerLayout(LayoutComponent layout, Library library)
  {
    registerFrame(layout, library);
  }
}
