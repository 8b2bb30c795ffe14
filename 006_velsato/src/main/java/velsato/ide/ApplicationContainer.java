package velsato.ide;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Container of type 0 (outline) or 1 (page), with a selected root page and an observer list.
 */
@SuppressWarnings("serial")
public final class ApplicationContainer extends ProjectNodeContainer implements ConnectionSettingsView {

   public static ImageLoader imageLoader = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout.application");
   private static final Log log = LogFactory.getLog("velsato.util.domain.layout.application.ApplicationContainer");

   // indices shared by type names and type icons
   private static final String[] pageTypeNames = { "outline", "page" };
   /**
    * Same indices as pageTypeNames.
    */
   private static final ImageStream[] pageTypeIcons = new ImageStream[2];

   static {
      pageTypeIcons[0] = imageLoader.getImageStream("layout_outline_icon.gif");
      pageTypeIcons[1] = imageLoader.getImageStream("layout_page_icon.gif");
   }

   // one of outline, page
   // identifiers are associated to
   // the corresponding page type names
   
   private int type;

   private boolean eventsEnabled;
   private String selection;
   private List observers;

   private ApplicationContainer() {
      baseName = "page";
      eventsEnabled = true;
      observers = new ArrayList();
   }
   
   @Override
   public final boolean equals(Object object) {
   	  if (object == this) {
   		  return true;
   	  }
   	  if (object instanceof ApplicationContainer) {
   		  ApplicationContainer app = (ApplicationContainer) object;
   		  return
   		  	  (parent == app.parent || (parent != null && parent.equals(app.parent))) &&
   		  	  baseName.equals(app.baseName) &&
   		  	  type == app.type &&
   		  	  name.equals(app.name);
   	  }
   	  return false;
   }

   /**
    * baseName ends up as description. A type other than 0 or 1 throws IdeException before the name
    * is set.
    */
   public ApplicationContainer(int type, String name, String description) throws IdeException {
      baseName = "page";
      eventsEnabled = true;
      observers = new ArrayList();
      this.type = type;
      baseName = description;
      validateType();
      this.name = name;
   }

   // performs a deep copy of the container
   
   private ApplicationContainer(ApplicationContainer container) {
      baseName = "page";
      eventsEnabled = true;
      observers = new ArrayList();

      // copy members declared by the super class
      name = container.name;
      definition = container.definition;
      parent = container.parent;

      // copy members declared by this class
      type = container.type;

      // copy the list of values
      Set keys = container.values.keySet();

      for (Iterator it = keys.iterator(); it.hasNext();) {
         MemberInfo2 key = (MemberInfo2) it.next();
         AbstractPrimitiveValue vi = (AbstractPrimitiveValue) container.values.get(key);
         if (vi != null) {
            // Values are cloned while keys are shared. A null value stays null.
            vi = (AbstractPrimitiveValue) vi.clone();
         }
         values.put(key, vi);
      }
      // copy the list of registered names
      names = (HashSet) container.names.clone();
      // copy the selection
      selection = container.selection;
      // deep copy of the children
      for (Iterator it = container.children.iterator(); it.hasNext();) {
         ConfigSettings cs = (ConfigSettings) it.next();
         // Each child is cloned and reparented to the copy. The selection name then resolves among
         // the copied children.
         cs = (ConfigSettings) cs.clone();
         children.add(cs);
         // set the children's parent
         cs.setParent(this);
      }
   }

   /**
    * Returns the selected child if it is a ChildContainer, otherwise this container.
    */
   public final ChildContainer getRootPage() {
      if (selection != null) {
         ConfigSettings cs = findChild(selection);
         if (cs instanceof ChildContainer) {
            return (ChildContainer) cs;
         }
      }
      return this;
   }
   
   public final void setSelection(String selection) {
      this.selection = selection;
   }

   @Override
   public final void setProfile(ChildContainer v) {
      if (v != null) {
         if (!(v instanceof LayoutApplication)) {
            throw new IllegalArgumentException("not an application instance: " + v);
         }
      }
      // Null is accepted and clears the parent.
      this.parent = (LayoutApplication) v;
   }

   @Override
   public final LayoutComponent getOwner() {
      if (disposed) {
         return null;
      }
      // Lazily takes the first level-2 frame of the parent application and keeps it. If none is
      // found, the error is logged and the search repeats on the next call.
      if (definition == null) {
         if (parent instanceof LayoutApplication) {
            List frames = ((LayoutApplication) parent).getFrames();
            for (Iterator it = frames.iterator(); it.hasNext();) {
               LayoutComponent item = (LayoutComponent) it.next();
               if (item.level == 2) {
                  definition = item;
                  break;
               }
            }
            if (definition == null) {
               log.error("No layout component found for TPYE_GROUP");
            }
         } else {
            log.error("No parent element in " + this);
         }
      }
      return definition;
   }

   @Override
   public final void load() {
      if (disposed) {
         return;
      }
      // After this, observers and names are null.
      super.load();
      clearObservers();
      // free the allocated resources
      observers = null;
      names = null;
   }
   
   @Override
   public final Object clone() {
      // A disposed container clones to null.
      if (!disposed) {
         return new ApplicationContainer(this);
      }
      return null;
   }

   public static String pageTypeName(int index) {
      // Index must be 0 or 1. Other values throw ArrayIndexOutOfBoundsException.
      return pageTypeNames[index];
   }

   // can also be used to retrieve the associated
   // type inside the arrays, including appropriate
   // name and image lists
   public static int indexOfPageType(String name) {
      // Case-sensitive exact match. Returns -1 for an unknown name.
      for (int i = 0; i < pageTypeNames.length; i++) {
         if (pageTypeNames[i].equals(name)) {
            return i;
         }
      }
      return -1;
   }

   private void validateType() throws IdeException {
      if (type >= 0 && type <= 1) {
         return;
      }
      throw new IdeException();
   }

   public final int getType() {
      return type;
   }

   @Override
   public final boolean isNameRegistered(ConfigSettings cs) {
      if (!disposed) {
         if (cs != null) {
            return names.contains(cs.getName());
         }
      }
      return false;
   }

   // inserts the specified object at a given index
   // and adjusts the parent of the object
   @Override
   public final void insertChild(ConfigSettings cs, int index) {
      if (disposed) {
         return;
      }
      // A child already present (by equals) is ignored.
      if (children.contains(cs)) {
         return;
      }
      
      // An out-of-range index such as -1 or size+5 appends instead of failing.
      if (index < 0 || index > children.size()) {
         // perform an append
         children.add(cs);
      } else {
         // PERFORM NORMAL INSERTION
         children.add(index, cs);
      }
      // set the members
      cs.setParent(this);

      // make sure the configuration settings know
      // their target objects they are working on
      if (source != null) {
         // A clone of the source is given only to children without a configuration.
         if (cs.getConfig() == null) {
            cs.setConfig((Duplicable) source.clone());
         }
      }

      // notify observers of the addition
      notifyAdded(this, cs, 1);
   }

   public final LayoutApplication getApplication() {
      return (LayoutApplication) parent;
   }

   // clears the collection of observers
   public final void clearObservers() {
      if (observers != null) {
         observers.clear();
      }
   }

   @Override
   public final void setDescription(String description) {
      if (disposed) {
         return;
      }
      baseName = description;
   }

   @Override
   public final String getTitle() {
      LayoutComponent owner = getOwner();
      if (owner != null) {
         return owner.layoutName;
      }
      return null;
   }

   // creates an add event; the observers are walked but not called
   public final void notifyAdded(ProfileSource f, Object obj, int type) {
      if (disposed) {
         return;
         }
      if (!eventsEnabled) {
         return;
      }
      new DeviceEvent(this, obj, type);
      for (Iterator it = observers.iterator(); it.hasNext();) {
         it.next();
      }
   }

   // creates a change event; the observers are walked but not called
   public final void visit(ProfileSource f, int type) {
      if (disposed) {
         return;
      }
      if (!eventsEnabled) {
         return;
      }
      new ChangeEvent(f, type);
      for (Iterator it = observers.iterator(); it.hasNext();) {
         it.next();
      }
   }
}
