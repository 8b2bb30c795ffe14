package velsato.ide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The DeviceProperties gives access to the properties of a device.
 * 
 * It allows to do just getProperty() and setProperty(), and provides its 
 * parent device.
 */
public final class DeviceProperties implements ProjectConfig {

  /**
   * The device this connector belongs to.
   */
  private Device device;

  /**
   * The target the device currently depends on.
   */
  private TargetDevice source;

  /**
   * ChangeListener list.
   */
  private List listeners = new ArrayList();

  /**
   * Create a new DeviceProperties for the given device.
   * 
   * @param device a device
   */
  public DeviceProperties( final Device device ) {
    this.device = device;
    // The target may still be null here. Both getProperty and setProperty fetch it again while
    // it stays null. Once set, it is kept, even if the device later changes targets.
    this.source = device.getPort();
  }

  /**
   * Add a change listener to the device.
   * 
   * @param l a change listener
   */
  public void addListener( final DeviceView l ) {
    this.listeners.add( l );
  }

  /**
   * Remove a change listener from the device.
   * 
   * @param l a change listener
   */
  public void removeListener( final DeviceView l ) {
    this.listeners.remove( l );
  }

  /**
   * Fire propertyChanged event on all registered change listeners.
   * 
   * @param changeUid key of the property that changed
   */
  private void firePropertyChanged( final String changeUid ) {
    // Listeners are called synchronously, in the order they were registered. A listener must not
    // add or remove listeners from propertyChanged, because the ArrayList iterator would then
    // fail.
    NamedSourceEvent evt = new NamedSourceEvent( this, changeUid );
    Iterator iter = this.listeners.iterator();
    while( iter.hasNext() ) {
      DeviceView l = ( DeviceView )iter.next();
      l.propertyChanged( evt );
    }
  }

  // beg implementation ProjectConfig
  /**
   * Get the property keys this propertySource provides.
   * 
   * @return a Set of String keys.
   */
  public Set getKeys() {
    // Keys come from the device info property map, not from the target's stored properties.
    return this.device.getProfile().getPropertyMap().keySet();
  }

  /**
   * @return device.
   */
  public Device getDevice() {
    return this.device;
  }

  /**
   * Get a property value.
   * 
   * @param key the property key
   * 
   * @return the property value. May be null.
   * 
   * @throws DeviceException never
   */
  public String getProperty( final String key ) throws DeviceException {
    if( this.source == null ) {
      this.source = this.device.getPort();
    }
    if( this.source instanceof FilePort ) {
      FilePort port = ( FilePort )this.source;
      // A value stored on the port takes precedence. Without one, the profile's entry for the key
      // is returned.
      String result = port.properties.get( key, null );
      if( result == null ) {
        return port.profile.getPropertyEntryAsString( key );
      } else {
        return result;
      }
    }
    // Targets that are not a FilePort have no readable properties.
    return null;
  }

  /**
   * Set a property value.
   * 
   * @param key the property key
   * @param value the property value to store. May be null.
   * 
   * @throws DeviceException ArchiveException is thrown if the property is not
   * modifiable.
   */
  public void setProperty( final String key, final String value )
                            throws DeviceException {
    if( this.source == null ) {
      source = this.device.getPort();
    }
    if( this.source instanceof FilePort ) {
      FilePort port = ( FilePort )this.source;
      DataTypeProperty def = port.profile.getPropertyEntry( key );
      // flag 2 marks a modifiable property
      if( def != null && ( def.flags & 2 ) == 2 ) {
        // Removing the key makes getProperty fall back to the profile value.
        if( value == null ) {
          port.properties.remove( key );
        } else {
          port.properties.put( key, value );
        }
        // Listeners hear only about changes that were actually applied.
        firePropertyChanged( key );
        return;
      }
      // Thrown for keys unknown to the profile or lacking flag 2. For targets that are not a
      // FilePort, the call returns without doing anything.
      throw new DeviceException( "could not set property " + key );
    }
  }
  // end implementation ProjectConfig

}
