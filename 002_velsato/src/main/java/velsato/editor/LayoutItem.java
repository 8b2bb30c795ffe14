/*
 * Models a layout node of type outline or page that hangs under an ApplicationLayout and holds
 * child settings. Its layout definition is resolved lazily from the parent's frames and supplies
 * the label. Children are added through insertChild, which parents them, may attach a copy of the
 * container's editor and then raises a change through handle. Cloning goes through a private copy
 * constructor that deep-copies values and children. Once the item is disposed, most methods do
 * nothing or return null or false.
 */
package velsato.editor;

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
import velsato.ide.ConfigSettings;
import velsato.ide.LayoutComponent;

public final class LayoutItem extends ContainerNode implements CompositeSource {
   
   public static ImageLoader imageLoader
      = ImageLoaderFactory.getImageLoader("velsato.util.domain.layout.application");

   private static final Log log = LogFactory.getLog(
      "velsato.util.domain.layout.application.ApplicationContainer"
   );
   
   /**
    * Indexed by the type field; checkType admits only 0 and 1, matching the two names and the two
    * icons.
    */
   private static final String[] types 
      = { "outline" , "page" };
   private static final ImageStream[] icons 
      = new ImageStream[ 2 ];

   static {
      icons[ 0 ] = imageLoader.getImageStream( "layout_outline_icon.gif" );
      icons[ 1 ] = imageLoader.getImageStream( "layout_page_icon.gif" );
   }
   
   /**
    * Index into types and icons: 0 is outline and 1 is page.
    */
   private int type = 0;

   /**
    * Starts true and is never changed in this class, so only disposal makes handle and nodeChanged
    * return early.
    */
   private boolean active = true;
   private String targetName;
   
   private List children2;

   {
      // Default base name for the private no-argument constructor; the public constructor
      // overwrites it.
      baseName = "page";
      children2 = new ArrayList();
   }

   private LayoutItem() {
   }
   
   @Override
   public final boolean equals( Object obj ) {
      if( obj == this ) {
         return true;
      }
      if( obj instanceof LayoutItem ) {
         LayoutItem layoutItem = ( LayoutItem )obj;
         // Parents match when they are the same reference, which covers both being null, or when
         // they are equal; children and values do not take part.
         return (    ( parent == layoutItem.parent )
                  || ( ( parent != null ) && parent.equals( layoutItem.parent ) ) )
                 && baseName.equals( layoutItem.baseName )
                 && type == layoutItem.type
                 && displayName.equals( layoutItem.displayName );
      }
      return false;
   }

   public LayoutItem( int type , String displayName , String baseName ) 
      throws DeviceException {
      this.type = type;
      this.baseName = baseName;
      // A type outside 0 to 1 aborts construction with DeviceException before the display name is
      // set.
      checkType();
      this.displayName = displayName;
   }   

   private LayoutItem( LayoutItem original ) {
      displayName = original.displayName;
      baseName = original.baseName;
      definition = original.definition;
      parent = original.parent;
      type = original.type;
      Set keys = original.values.keySet();
      Iterator i = keys.iterator();
      while( i.hasNext() ) {
         ParameterDescriptor key = (ParameterDescriptor)i.next();
         AbstractPrimitiveValue originalEntry 
            = ( AbstractPrimitiveValue )original.values.get( key );
         // Null entries are kept as null, and the others are cloned so the copy's values can
         // change without touching the original's.
         AbstractPrimitiveValue cloneEntry = originalEntry;
         if( cloneEntry != null ) {
            cloneEntry = ( AbstractPrimitiveValue )originalEntry.clone();
         }
         values.put( key , cloneEntry );
      }
      names = ( HashSet )original.names.clone();
      targetName = original.targetName;      
      Iterator j = original.children.iterator();
      while( j.hasNext() ) {
         ConfigSettings originalLeaf = ( ConfigSettings )j.next();
         // Each child is cloned and re-parented to the copy, so the two trees stay separate; the
         // copy's children2 is the fresh empty list from the initializer.
         ConfigSettings cloneLeaf = ( ConfigSettings )originalLeaf.clone();
         children.add( cloneLeaf );
         cloneLeaf.setModel( this );
      }
   }
   
   public final NodeGroup getTarget() {
      // Falls back to this item when no target name is set or the named child is missing or is not
      // a NodeGroup.
      if( targetName != null ) {
         ConfigSettings target = findChild( targetName );
         if( target instanceof NodeGroup ) {
            return (NodeGroup)target;
         }
      }
      return this;
   }

   public final void setTargetName( String targetName ) {
      this.targetName = targetName;
   }

   @Override
   public final void setModel( NodeGroup model ) {
      // Only an ApplicationLayout or null may become the parent, which is what the cast in
      // getApplication relies on.
      if( ( model != null ) && !( model instanceof ApplicationLayout ) ) {
         throw new IllegalArgumentException( "not an application instance: " + model );
      }
      parent = ( ApplicationLayout )model;
   }

   /**
    * Resolves the definition lazily as the first frame of the parent layout with level 2
    * and keeps it; returns null when disposed or when nothing matches, and logs the latter.
    */
   @Override
   public final LayoutComponent getNet() {
      if( disposed ) {
         return null;
      }
      if( definition == null ) {
         if( parent instanceof ApplicationLayout ) {
            Iterator i = ( ( ApplicationLayout )parent ).getFrames().iterator();
            while( i.hasNext() ) {
               LayoutComponent frameDefinition = ( LayoutComponent )i.next();
               if( frameDefinition.level == 2 ) {
                  definition = frameDefinition;
                  break;
               }
            }
            if( definition == null ) {
               log.error( "No layout component found for TPYE_GROUP" );
            }
         }
         else {
            log.error( "No parent element in " + this );
         }
      }
      return definition;
   }

   @Override
   public final void reset() {
      if( disposed ) {
         return;
      }
      super.reset();
      // The listener list is emptied before its reference is dropped along with the names set.
      clearChildren();
      children2 = null;
      names = null;
   }

   @Override
   public final Object clone() {
      if( disposed ) {
         return null;
      }
      return new LayoutItem( this );
   }   

   
   public static String getTypeName( int type ) {
      // Example: getTypeName(1) is "page"; an index other than 0 or 1 throws
      // ArrayIndexOutOfBoundsException.
      return types[ type ];
   }
   
   public static int getTypeIndex( String type ) {
      // The match is exact and case-sensitive: "outline" gives 0, and anything not listed gives
      // -1.
      for( int i = 0 ; i < types.length ; i++ ) {
         if( types[ i ].equals( type ) ) {
            return i;
         }
      }
      return -1;
   }

   private void checkType() throws DeviceException {
      if( ( type < 0 ) || ( type > 1 ) ) {
         throw new DeviceException();
      }
   }
   
   public final int getType() {
      return type;
   }
      
   @Override
   public final boolean contains( ConfigSettings leaf ) {
      if( disposed ) {
         return false;
      }
      if( leaf != null ) {
         // Membership is decided by the child's name in the names set, not by reference; a null
         // leaf gives false.
         return names.contains( leaf.getName() );
      }
      return false;
   }
   
   @Override
   public final void insertChild( ConfigSettings leaf , int index ) {
      if( disposed ) {
         return;
      }
      // Duplicates are found by equals on the children list, and an index below 0 or above the
      // size appends at the end.
      if( children.contains( leaf ) ) {
         return;
      }
      if( ( index < 0 ) || ( index > children.size() ) ) {
         children.add( leaf );
      }
      else {
         children.add( index , leaf );
      }
      leaf.setModel( this );
      if( ( editor != null ) && ( leaf.getEntity() == null ) ) {
         // a new child without an entity of its own gets a copy of this container's
         leaf.attach( ( Copyable )editor.clone() );
      }
      // Raised only after the child is placed, parented and given an editor.
      handle( this , leaf , 1 );
   }

   public final ApplicationLayout getApplication() {
      return ( ApplicationLayout )parent;
   }

   public final void clearChildren() {
      if( children2 != null ) {
         children2.clear();
      }
   }
   
   @Override
   public final void setTitle( String title ) {
      if( disposed ) {
         return;
      }
      // Changes baseName, not displayName; equals compares both.
      baseName = title;
   }

   @Override
   public final String getLabel() {
      // May trigger the lazy lookup in getNet, and is null when no definition is found.
      LayoutComponent definition = getNet();
      if( definition != null ) {
         return definition.layoutName;
      }
      return null;
   }
   
   public final void handle( AttributedNode source , Object property , int event ) {
      if( disposed ) {
         return;
      }
      if( !active ) {
         return;
      }
      new NotificationEvent( this , property , event );
      // the event is only created; the list is walked without notifying anyone
      Iterator i = children2.iterator();
      while( i.hasNext() ) {
         i.next();
      }
   }

   public final void nodeChanged( AttributedNode owner , int event ) {
      if( disposed ) {
         return;
      }
      if( !active ) {
         return;
      }
      new NodeChangeEvent( owner , event );
      // the event is only created; the list is walked without notifying anyone
      Iterator i = children2.iterator();
      while( i.hasNext() ) {
         i.next();
      }
   }

}
