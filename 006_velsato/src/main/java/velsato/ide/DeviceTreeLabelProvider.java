/*
 * Supplies the text and icon for each node of the device navigator tree, choosing both by the
 * node's runtime type. Icons are looked up by name in the inherited iconCache and loaded through
 * one shared image loader: named icons at 16x16, a device profile's own icon at 32x32. Only
 * successful loads are cached, and a name that loads nothing falls back to the superclass icon.
 */
package velsato.ide;

import java.io.File;

import velsato.framework.frame.navigators.AbstractTreeLabelProvider;
import velsato.framework.frame.navigators.INavigator;
import velsato.util.display.ImageStream;
import velsato.util.resource.ImageLoader;
import velsato.util.resource.ImageLoaderFactory;

import org.eclipse.swt.graphics.Image;

/**
 * The DeviceTreeLabelProvider provides labels (text and icon) for the
 * device navigator tree objects.
 */
public final class DeviceTreeLabelProvider extends AbstractTreeLabelProvider {

  /**
   * The constructor appends File.separator when the configured path lacks one, so the value always
   * ends with a separator after construction.
   */
  private String iconPath = Directories.getPath( "icon" );
  
  private static final ImageLoader imageLoader = ImageLoaderFactory.getImageLoader( "velsato.ide.devicebrowser" );

  /**
   * A cached icon is reused unless it has been disposed. Otherwise the name is mapped through
   * getFileName and the mapped name is loaded, or the raw name is loaded when the mapping returns
   * null. A failed load is tried a second time with the same arguments before giving up.
   */
  public final Image getIcon( String iconName ) {
    Image icon = ( Image )iconCache.get( iconName );
    if( icon == null || icon.isDisposed() ) {
      String add = getFileName( iconName );
      if( add != null ) {
        icon = imageLoader.getImage( add, 16, 16 );
        if( icon != null ) {
          iconCache.put( iconName, icon );
        } else {
          icon = imageLoader.getImage( add, 16, 16 );
          if( icon != null ) {
            iconCache.put( iconName, icon );
          }
        }
      } else {
        icon = imageLoader.getImage( iconName, 16, 16 );
        if( icon != null ) {
          iconCache.put( iconName, icon );
        } else {
          icon = imageLoader.getImage( iconName, 16, 16 );
          if( icon != null ) {
            iconCache.put( iconName, icon );
          }
        }
      }
      // Neither attempt produced an image, so the superclass decides, and nothing is cached for
      // this name.
      if( icon == null ) {
        return super.getIcon( iconName );
      }
    }
    return icon;
  }

  public DeviceTreeLabelProvider( INavigator navigator ) {
    super( navigator );
    if( !iconPath.endsWith( File.separator ) ) {
      iconPath += File.separator;
    }
  }

  /**
   * Unlike getIcon, a cached device icon is not checked for disposal. Null is returned for a
   * device whose profile has no icon and for any node type not listed here.
   */
  public final Image getImage( Object element ) {
    if( element instanceof Device ) {
      Device device = ( Device )element;
      ImageStream icon = device.getProfile().getIcon();
      if( icon != null ) {
        Image swtIcon = ( Image )iconCache.get( icon.getName() );
        if( swtIcon == null ) {
          swtIcon = imageLoader.getImage( icon, 32, 32 );
          if( swtIcon != null ) {
            iconCache.put( icon.getName(), swtIcon ); 
          }
        }
        return swtIcon;
      }
    } else {
      if( element instanceof FileSystem ) {
        return getIcon( "*DEVICE_FS*" );
      } else if( element instanceof ProjectConfig ) {
        return getIcon( "*DEVICE_PROPERTY*" );
      } else if( element instanceof ProjectSession ) {
        return getIcon( "*DEVICE_PARTITION*" );
      } else if( element instanceof ClassGroup ) {
        final ClassGroup group = ( ClassGroup )element;
        // Calling getIcon here also loads and caches the group's own icon, which the merged
        // overlay icon then uses.
        if( group.path != null && getIcon( group.path ) != null ) {
          return getMergedIcon( "*DEVICE_OVERLAY_GROUP*",
                                group.path,
                                16384,
                                1024 );
        }
        return getIcon( "*DEVICE_PROPERTY_GROUP*" );
      } else if( element instanceof DataTypeProperty ) {
        final DataTypeProperty property = ( DataTypeProperty )element;
        if( property.label != null ) {
          return getIcon( property.label );
        }
        return getIcon( "*DEVICE_PROPERTY_GROUP*" );
      } else if( element instanceof String ) {
        // The localized "searching for devices" placeholder gets the search icon; any other string
        // node gets the empty icon.
        if( element.equals( DeviceView.m_resourceBundle.getString( "searching.for.devices" ) ) ) {
          return getIcon( "device_search.gif" );
        } else {
          return getIcon( "empty.gif" );
        }
      }
    }
    return null;
  }

  public final String getTextInternal( Object element ) {
    if( element instanceof String ) {
      return ( String )element;
    } else if( element instanceof Device ) {
      Device device = ( Device )element;
      ProjectConfig connector = ( ProjectConfig )device.getService( ProjectConfig.class );
      // The key set is checked first, so getProperty is only called for devices that declare
      // custom.name.
      if( connector != null && connector.getKeys().contains( "custom.name" ) ) {
        try {
          String custom = connector.getProperty( "custom.name" );
          if( custom != null && custom.length() > 0 ) {
            return custom;
          }
        } catch( DeviceException e ) {
          // nothing to do here...
        }
      }
      // Reached when the device has no ProjectConfig service, declares no custom.name key, the
      // value is null or empty, or the lookup throws.
      return device.getProfile().toString();
    } else if( element instanceof FileSystem ) {
      return DeviceView.m_resourceBundle.getString( "drive" );
    } else if( element instanceof ProjectConfig ) {
      return DeviceView.m_resourceBundle.getString( "device.properties" );
    } else if( element instanceof ProjectSession ) {
      ProjectSession partition = ( ProjectSession )element;
      return partition.getDescription();
    } else if( element instanceof ClassGroup ) {
      ClassGroup group = ( ClassGroup )element;
      return group.name;
    } else if( element instanceof DataTypeProperty ) {
      DataTypeProperty property = ( DataTypeProperty )element;
      return property.name;
    }
    // Node types not handled above get an empty label rather than null.
    return "";
  }
}
