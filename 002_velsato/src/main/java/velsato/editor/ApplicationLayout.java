/*
 * Models an application layout in an editor: one project's ordered pages and ruler lines, bound to
 * a component library that supplies its frames. setLibrary scans each library path once into a
 * static cache, turning each component into a frame, storing it by layoutName and loading a
 * painter and display class for its sourceName from a plugin jar and the library path; then a
 * frame of level 4 becomes this layout's own frame. Titles handed out by createEntity, addPage and
 * the copy constructor are kept in usedNames so new entries get unique titles. reset disposes
 * pages and sets a disposed flag, after which many methods return early with nothing or null.
 */
package velsato.editor;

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
import velsato.ide.ConfigSettings;
import velsato.ide.LayoutException;
import velsato.ide.LayoutComponent;
import velsato.ide.NavigatorEntry;

/**
 * Acts as the root of its node tree: getModel returns null, and its children are the pages in
 * pages.
 */
public final class ApplicationLayout extends AbstractEntity implements NodeGroup, EventHandler, NodeChangeListener
{
   private static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout.application");
   private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.util.domain.layout.application");
   private static ImageStream icon = imageLoader.getImageStream("layout_application_icon.gif");

   /**
    * Pages in display order; addPage inserts at a given index or appends, and findChild searches
    * them in this order.
    */
   private List pages;
   public velsato.ide.LayoutApplicationContent layer;
   public Project project;
   /**
    * Copied by the copy constructor, cleared by resetState; notifyListeners and nodeChanged
    * iterate over a copy so the set can change during a pass.
    */
   private HashSet listeners;
   public Library library;
   private LayoutComponent frame;
   private List rulerLines;
   /**
    * Titles already handed out; createEntity, addPage and the copy constructor add to it, and only
    * a failed addPage removes an entry again.
    */
   private Set usedNames;
   /**
    * Read only by contains, which compares an entity's title against it.
    */
   private String selectedName;
   /**
    * notifyListeners returns at once while this is false; the constructor sets it to true.
    */
   private boolean notificationsEnabled;
   private boolean disposed;
   /**
    * Shared by every layout, keyed by library path; loadLibrary creates an entry at most once per
    * path, so a library is scanned only the first time any layout uses it.
    */
   private static HashMap libraryCaches = new HashMap();

   /**
    * Per-library caches of frames, painters, display classes and class loaders.
    */
   private static final class LibraryCache
   {
      /**
       * Frames keyed by layoutName; findFrame and getFrames read from here.
       */
      public HashMap frames = new HashMap();
      /**
       * Painters, display classes and class loaders are keyed by a frame's sourceName, so frames
       * of the same type share them.
       */
      public HashMap markers = new HashMap();
      public HashMap classes = new HashMap();
      public HashMap loaders = new HashMap();
   }

   /**
    * layer and library start out null; hashCode and equals read layer, so setLayer has to run
    * before a layout goes into a hash set or is compared.
    */
   public ApplicationLayout(Project project)
   {
      super("layout", null);
      this.pages = new ArrayList();
      this.rulerLines = new ArrayList();
      listeners = new HashSet();
      usedNames = new HashSet();
      notificationsEnabled = true;
      disposed = false;

      this.project = project;
   }

   /**
    * Copies the layout for clone(). Pages and ruler lines are cloned, and each page clone is
    * re-parented to the copy, its title recorded in usedNames. Library, frame and listener
    * objects are shared.
    */
   private ApplicationLayout(ApplicationLayout app)
   {
      this(app.project);

      // Needs app.layer to be set; the copy gets its own content object for the same file and
      // parent layer, carrying over the name.
      this.layer = new velsato.ide.LayoutApplicationContent(app.layer.getFile(), app.layer.getParentLayer());
      this.layer.name = app.layer.getName();
      this.listeners = new HashSet(app.listeners);
      this.library = app.library;
      this.frame = app.frame;

      Iterator it = app.pages.iterator();

      while (it.hasNext())
      {
         LayoutItem entity = (LayoutItem) it.next();
         LayoutItem clone = (LayoutItem) entity.clone();
         this.pages.add(clone);
         // Recording the cloned titles makes later addPage or createEntity calls on the copy avoid
         // them.
         this.usedNames.add(clone.getTitle());
         // Points each cloned page at the copy rather than at the layout it came from.
         clone.setModel(this);
      }

      it = app.rulerLines.iterator();

      while (it.hasNext())
      {
         RulerLine line = (RulerLine) it.next();
         RulerLine clone = (RulerLine) line.clone();

         this.rulerLines.add(clone);
      }
   }

   private boolean isNameUsed(String name)
   {
      return this.usedNames.contains(name);
   }

   /**
    * Derives a base title from title0, or else from the frame's layoutName after the last dot
    * ("a.b.Button" gives "Button"; ".x" keeps ".x" because the dot is at index 0). Then it appends
    * _0, _1, … until the title is unused: with Button and Button_0 taken, Button_1 is chosen. Any
    * exception is printed and null is returned, and a title already added to usedNames stays
    * reserved.
    */
   public final ConfigSettings createEntity(LayoutComponent frame, NodeGroup parent, String title0, String title)
   {
      try
      {
         String simple;
         String name = title0 != null ? title0 : ((simple = frame.layoutName).lastIndexOf(".") > 0 ? simple.substring(simple.lastIndexOf(".") + 1) : simple);
         String newName;
         int counter;
         for (newName = name, counter = 0; this.usedNames.contains(newName); ++counter)
         {
            newName = name + "_" + counter;
         }

         Object entity;

         // Bit 2 of level marks frames that can hold children.
         if ((frame.level & 2) != 0)
         {
            entity = new ContainerNode(frame);
         }
         else
         {
            entity = new PropertyHolder(frame);
         }

         ((ConfigSettings) entity).setModel(parent);

         try
         {
            // With a null title the entity keeps whatever name its constructor gave it; otherwise
            // the parent turns the title into a name, which for this class is getProperty's
            // numbered variant.
            if (title != null)
            {
               ((ConfigSettings) entity).setName(parent.getProperty(title));
            }
         }
         catch (MessageException e)
         {
            // A MessageException carries a replacement name in its message, which is tried once
            // more; a second failure leaves the name unchanged.
            try
            {
               ((ConfigSettings) entity).setName(e.message);
            }
            catch (MessageException e1)
            {
            }
         }

         ((ConfigSettings) entity).setTitle(newName);

         this.usedNames.add(newName);
         parent.add((ConfigSettings) entity);

         return (ConfigSettings) entity;

      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      return null;
   }

   /**
    * Hands out the live list rather than a copy; after reset it returns null.
    */
   public final List getRulerLines()
   {
      if (disposed)
      {
         return null;
      }

      return this.rulerLines;
   }

   public final void addRulerLine(RulerLine c)
   {
      if (disposed)
      {
         return;
      }
      this.rulerLines.add(c);

      // Event code 128 is used for an added ruler line.
      this.handle(this, c, 128);
   }

   private static LibraryCache getLibraryCache(Library library)
   {
      // Returns null for a null library or one that has not been loaded.
      if (library == null)
      {
         return null;
      }
      return (LibraryCache) libraryCaches.get(library.getPath());
   }

   /**
    * Needs the cache entry for the library's path to exist already; loadLibrary creates it before
    * scanning, so frames registered during the scan find it.
    */
   private static void cacheFrame(LayoutComponent frame, Library library)
   {
      LibraryCache libraryCache = getLibraryCache(library);

      HashMap frames = libraryCache.frames;
      frames.put(frame.layoutName, frame);
      String type = frame.sourceName;

      loadPlugin(type, frame, library);
   }

   /**
    * Reuses the cached painter, display class and loader for a type; if any one is missing, a new
    * loader is built and stored, replacing the cached one. The loader searches the type's jar, if
    * present, and then the library path. Painter and display class names come from the jar
    * manifest's Painter-Class and Display-Class entries. Errors while reading the manifest or
    * loading either class are swallowed, so nothing is cached for that part and a later call tries
    * again.
    */
   private static void loadPlugin(String type, LayoutComponent frame, Library library)
   {
      LibraryCache libraryCache = getLibraryCache(library);

      NonSwingDeviceMarker layout = (NonSwingDeviceMarker) libraryCache.markers.get(type);
      Class clazz = (Class) libraryCache.classes.get(type);
      PluginClassLoader cl = (PluginClassLoader) libraryCache.loaders.get(type);

      if (cl == null || layout == null || clazz == null)
      {
         String plugin = DirectoryConfig.getDirectory("plugin");
         // The jar is looked up as <plugin directory>/LayoutEdit/<type>.jar.
         File lp = new File(plugin, "LayoutEdit");
         File jar = new File(lp.getAbsolutePath(), type + ".jar");
         String dt = null;
         String pt = null;

         cl = new PluginClassLoader(new String[0]);

         if (jar.exists())
         {
            try
            {
               JarFile f = new JarFile(jar);
               try
               {
                  Manifest m = f.getManifest();
                  Attributes a = m.getMainAttributes();

                  dt = a.getValue("Display-Class");
                  pt = a.getValue("Painter-Class");
               }
               finally
               {
                  f.close();
               }
            }
            catch (Exception e4)
            {
            }

            cl.addPath(jar);
         }

         cl.addPath(library.getPath());

         libraryCache.loaders.put(type, cl);

         if (layout == null)
         {
            try
            {
               Class pl = Class.forName(pt, true, cl);

               layout = (NonSwingDeviceMarker) pl.newInstance();

               libraryCache.markers.put(type, layout);
            }
            catch (Exception ex)
            {
            }
         }

         if (clazz == null)
         {
            try
            {
               Class dl = Class.forName(dt, true, cl);

               libraryCache.classes.put(type, dl);
            }
            catch (Exception ex)
            {
            }
         }
      }

      // frame.layoutData is null when no painter could be created for this type.
      frame.layoutData = layout;
   }

   /**
    * Returns null when no library is set, when its path was never loaded, or when no frame has
    * that layoutName.
    */
   public final LayoutComponent findFrame(String name)
   {
      LibraryCache libraryCache = getLibraryCache(library);

      if (libraryCache != null)
      {
         return (LayoutComponent) libraryCache.frames.get(name);
      }

      return null;
   }

   /**
    * Compares level for equality, unlike the bit test in createEntity: a level of 6 passes that
    * test but is not picked by getFramesOfType(4).
    */
   private List getFramesOfType(int i)
   {
      List frames = this.getFrames();
      List l = new ArrayList();

      Iterator it = frames.iterator();
      while (it.hasNext())
      {
         LayoutComponent e = (LayoutComponent) it.next();

         if (e.level == i)
         {
            l.add(e);
         }
      }
      return l;
   }

   /**
    * Returns a fresh list each call, so callers can change it without touching the shared cache.
    */
   public final List getFrames()
   {
      LibraryCache currentLayout = getLibraryCache(this.library);

      if (currentLayout != null)
      {
         return new ArrayList(currentLayout.frames.values());
      }

      return new ArrayList();
   }

   /**
    * Each Component that converts into a LayoutComponent is registered as a frame; a
    * LayoutException skips it. If none is accepted, a DeviceException is thrown, but the path's
    * cache entry stays, so a later call for the same path returns without scanning again.
    */
   private static void loadLibrary(Library library) throws DeviceException
   {
      String string;
      if (!libraryCaches.containsKey(string = library.getPath()))
      {
         libraryCaches.put(string, new LibraryCache());

         List list;

         if ((list = library.getEntityListByFilter(new IEntityFilter()
         {
            public final boolean accept(IEntity e0)
            {
               if (e0 instanceof Component)
               {
                  try
                  {
                     LayoutComponent frame = new LayoutComponent((Component) e0);
                     ApplicationLayout.registerFrame(frame, library);
                     return true;
                  }
                  catch (LayoutException e)
                  {
                     return false;
                  }
               }

               return false;
            }
         }, true)).isEmpty())
         {
            throw new DeviceException(resourceBundle.getString("not.a.layout.library") + " " + library.getName());
         }

      }
   }

   /**
    * The library field is assigned before loading, so it keeps the new library even when loading
    * or frame selection throws; passing null just clears it and leaves frame as it was.
    */
   public final void setLibrary(Library library) throws DeviceException
   {
      if (disposed)
      {
         return;
      }
      this.library = library;
      if (this.library != null)
      {
         loadLibrary(library);

         List list;

         // Only frames whose level is exactly 4 qualify. They come from HashMap values, so
         // when several match, which one is picked is unspecified.
         if (!(list = getFramesOfType(4)).isEmpty())
         {
            this.frame = (LayoutComponent) list.get(0);
            return;
         }

         // Reached when the library has no frame of level 4; frame keeps its previous value.
         throw new DeviceException(resourceBundle.getString("no.frame.class.found") + " " + this.library.getName());
      }
   }

   private void notifyListeners(NotificationEvent ev)
   {
      if (!this.notificationsEnabled)
      {
         return;
      }

      if (disposed)
      {
         return;
      }

      for (Object listener : new HashSet(this.listeners))
      {
      }
   }

   /**
    * Wraps the parent, node and code into one event; codes used here include 128 for a ruler line
    * and 16 for a page.
    */
   public final void handle(AttributedNode parent, Object node, int model)
   {
      if (disposed)
      {
         return;
      }

      NotificationEvent notEv = new NotificationEvent(parent, node, model);
      notifyListeners(notEv);
   }

   /**
    * Takes the layout name from the file name without its extension ("main.layout" gives "main";
    * ".hidden" is kept whole). It sets m_name directly, so no file is renamed and no change is
    * signalled, unlike setName.
    */
   public final void setLayer(velsato.ide.LayoutApplicationContent r)
   {
      this.layer = r;
      this.m_name = r.getFile().getName();
      int idx;
      if ((idx = this.m_name.lastIndexOf(".")) > 0)
      {
         this.m_name = this.m_name.substring(0, idx);
      }

      r.name = this.m_name;
   }

   /**
    * Returns name unchanged if no page has it; otherwise it numbers it. With pages "Page" and
    * "Page_2", "Page" gives "Page_3" (counter starts at 1, _2 is taken). "Page_2" also gives
    * "Page_3": the suffix seeds the counter and "Page" becomes the base. A suffix too large for an
    * int falls back to a counter of 1. Matches are checked against page names, not titles.
    */
   public final String getProperty(String name)
   {
      boolean found = false;
      Iterator it = pages.iterator();
      while (it.hasNext())
      {
         LayoutItem e = (LayoutItem) it.next();
         if (e.getName().equals(name))
         {
            found = true;
            break;
         }
      }
      if (found == false)
      {
         return name;
      }
      String baseName = name;
      int counter = 1;
      if (name.matches(".+_\\d+"))
      {
         int n = name.lastIndexOf("_");
         String prop = name;
         try
         {
            counter = Integer.parseInt(name.substring(n + 1));
         }
         catch (NumberFormatException e)
         {
            counter = 1;
         }
         baseName = prop.substring(0, n);
      }
      while (true)
      {
         String newName = baseName + "_" + (++counter);
         found = false;
         it = pages.iterator();
         while (it.hasNext())
         {
            LayoutItem e = (LayoutItem) it.next();
            if (e.getName().equals(newName))
            {
               found = true;
               break;
            }
         }
         if (!found)
         {
            return newName;
         }
      }
   }

   /**
    * Renames the layer's file in the same directory, keeping its extension: renaming "old.layout"
    * to "new" gives "new.layout". Change code 2 is signalled whether or not the rename on disk
    * works, but only when a layer is set.
    */
   @Override
   public final void setName(String name)
   {
      if (disposed)
      {
         return;
      }

      if (name.equals(this.m_name))
      {
         return;
      }

      super.setName(name);

      if (this.layer != null)
      {
         this.layer.name = name;

         File lf;
         String path = (lf = this.layer.getFile()).getParent();
         String n;
         int idx;

         String ext = "";

         if ((idx = (n = lf.getName()).lastIndexOf(".")) > 0)
         {
            ext = n.substring(idx, n.length());
         }

         // The layer follows the file only when the rename succeeds.
         File nf = new File(path, name + ext);
         if (lf.renameTo(nf))
         {
            this.layer.m_file = nf;
         }

         this.nodeChanged(this, 2);
      }
   }

   public final String getTitle()
   {
      return this.getName();
   }

   /**
    * A negative level selects every page; the result is a new list.
    */
   private List getPagesByLevel(int level)
   {
      if (disposed)
      {
         return null;
      }

      List result = new ArrayList();

      Iterator it = pages.iterator();
      while (it.hasNext())
      {
         LayoutItem item = (LayoutItem) it.next();

         if (level < 0 || item.getType() == level)
         {
            result.add(item);
         }
      }

      return result;
   }

   /**
    * A taken title is extended with _1, _2, … (Page becomes Page_1), and the page's title is
    * changed only when a suffix was needed. An index outside 0..size appends. If the page has no
    * component representation once attached, it is removed, its title released and the page reset
    * before the exception. Unlike add, this does not check disposed.
    */
   public final void addPage(LayoutItem i, int index) throws VelsaToException
   {
      String name = i.getTitle();
      int counter = 0;

      while (isNameUsed(name))
      {
         name = i.getTitle() + "_" + (++counter);
      }

      this.usedNames.add(name);

      if (counter != 0)
      {
         i.setTitle(name);
      }

      if (index >= 0 && index <= this.pages.size())
      {
         this.pages.add(index, i);
      }
      else
      {
         this.pages.add(i);
      }

      i.setModel(this);

      boolean throwException = i.getNet() == null;

      if (throwException)
      {
         this.pages.remove(i);
         this.usedNames.remove(name);
         i.reset();
         throw new VelsaToException("No component representation found for pages!");
      }

      this.notifyListeners(new NotificationEvent(this, i, 16));
   }

   public final NodeGroup getModel()
   {
      return null;
   }

   /**
    * Returns a new list of every page.
    */
   public final List getChildNodes()
   {
      if (disposed)
      {
         return null;
      }

      return this.getPagesByLevel(-1);
   }

   @Override
   public final ImageStream getIcon()
   {
      return icon;
   }

   public final Object getAttribute(ParameterDescriptor key)
   {
      return null;
   }

   public final HashMap getAttributes()
   {
      return null;
   }

   /**
    * The frame picked by setLibrary, or null before a library with a level-4 frame has been set.
    */
   public final LayoutComponent getNet()
   {
      return this.frame;
   }

   /**
    * Clears the listeners and the children of each page still in the list.
    */
   private void resetState()
   {
      if (disposed)
      {
         return;
      }

      this.listeners.clear();

      Iterator it = this.pages.iterator();

      while (it.hasNext())
      {
         LayoutItem item;
         (item = (LayoutItem) it.next()).clearChildren();
      }
   }

   public final void setTitle(String title)
   {
      this.setName(title);
   }

   /**
    * Depth-first in page order: a page's own title is checked before searching inside it, and the
    * first match is returned.
    */
   public final ConfigSettings findChild(String name)
   {
      if (name == null)
      {
         return null;
      }

      if (disposed)
      {
         return null;
      }

      Iterator it = this.pages.iterator();

      while (it.hasNext())
      {
         LayoutItem item = (LayoutItem) it.next();

         if (item.getTitle().equals(name))
         {
            return item;
         }

         ConfigSettings e2 = item.findChild(name);

         if (e2 != null)
         {
            return e2;
         }
      }

      return null;
   }

   public final void setModel(NodeGroup grp)
   {
   }

   public final void attach(Copyable domain)
   {
   }

   public final Copyable getEntity()
   {
      return null;
   }

   /**
    * The order matters: disposePages and resetState return early once disposed is true, so the
    * flag is set last. Since disposePages has already cleared the page list, resetState only
    * clears the listeners here.
    */
   public final void reset()
   {
      if (disposed)
      {
         return;
      }

      this.disposePages();
      this.resetState();
      this.rulerLines = null;
      this.disposed = true;
   }

   private void disposePages()
   {
      if (disposed)
      {
         return;
      }

      Iterator it = this.pages.iterator();

      while (it.hasNext())
      {
         LayoutItem p;

         if ((p = (LayoutItem) it.next()) != null)
         {
            p.reset();
         }
      }

      this.pages.clear();
   }

   public final void refresh()
   {
      if (disposed)
      {
         return;
      }

      Iterator it = this.pages.iterator();

      while (it.hasNext())
      {
         LayoutItem p;

         if ((p = (LayoutItem) it.next()) != null)
         {
            p.refresh();
         }
      }
   }

   /**
    * The frame's layoutName, or null before setLibrary has picked a frame.
    */
   public final String getLabel()
   {
      if (this.frame != null)
      {
         return this.frame.layoutName;
      }
      return null;
   }

   /**
    * Returns null once the layout has been reset.
    */
   @Override
   public final Object clone()
   {
      if (disposed)
      {
         return null;
      }

      return new ApplicationLayout(this);
   }

   /**
    * Appends; entities that are not LayoutItems are ignored by insertEntity.
    */
   public final void add(ConfigSettings entity) throws VelsaToException
   {
      this.insertEntity(entity, -1);
   }

   private void insertEntity(ConfigSettings e, int index) throws VelsaToException
   {
      if (disposed)
      {
         return;
      }

      if (e instanceof LayoutItem)
      {
         this.addPage((LayoutItem) e, index);
      }
   }

   /**
    * Compares the entity's title with selectedName rather than looking in pages.
    */
   public final boolean contains(ConfigSettings entity)
   {
      if (entity != null)
      {
         if (entity.getTitle().equals(this.selectedName))
         {
            return true;
         }
      }
      return false;
   }

   public final void renameChild(String key, String value)
   {
   }

   public final void nodeChanged(AttributedNode entity, int changeCode)
   {
      if (disposed)
      {
         return;
      }

      new NodeChangeEvent(entity, changeCode);

      for (Object listener : new HashSet(this.listeners))
      {
      }
   }

   public final List getChildren()
   {
      return null;
   }

   public final void link(NavigatorEntry con, PortKey key)
   {
   }

   public final void setAttribute(ParameterDescriptor key, String value)
   {
   }

   public final void setAttributeValues(ParameterDescriptor key, String[] value)
   {
   }

   public final void setAttributeObject(ParameterDescriptor key, Object value)
   {
   }

   /**
    * Built from the name and the layer's absolute path, so it needs layer to be set.
    */
   @Override
   public final int hashCode()
   {
      return ("Application" + "_" + this.getName() + "_" + this.layer.getAbsolutePath()).hashCode();
   }

   /**
    * Two layouts are equal when they share the same project instance and their layers are equal;
    * names are not compared.
    */
   @Override
   public final boolean equals(Object obj)
   {
      if (obj == this)
      {
         return true;
      }
      else if (!(obj instanceof ApplicationLayout))
      {
         return false;
      }
      else
      {
         ApplicationLayout l;
         if ((l = (ApplicationLayout) obj).project != this.project)
         {
            return false;
         }
         return this.layer.equals(l.layer);
      }
   }

   /**
    * Called from loadLibrary's filter for each accepted component; needs the library's cache entry
    * to exist.
    */
   public static void registerFrame(LayoutComponent frame, Library library)
   {
      cacheFrame(frame, library);
   }
}
