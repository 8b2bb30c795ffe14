package velsato.util.properties;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * A tree of named properties: each node holds typed values by key and named child subtrees reached
 * through getProperties(). A value should be read back with the getter that matches the put method
 * used to store it. Every getter takes a default that stands in when the key has no value. For
 * getBoolean, any non-empty string other than "false" counts as true.
 */
public interface IProperties
{


  /**
   * Returns a String property.
   */
  public String get( String key, String defaultValue);
  /**
   * Returns a boolean property, stored with putBoolean(). For
   * Boolean properties, any non-null, non-empty string is true, except
   * for "false". For example:
   * <br>"true" is true
   * <br>"false" is false
   * <br>"junk" is true
   */
  public boolean getBoolean( String key, boolean defaultValue);
  
  /**
   * Returns an integer property, stored with putInt(). 
   */
  public int getInt( String key, int defaultValue);

  /**
   * Returns a list value.
   */
  public List getList( String key, List defaultValue);

  
  /**
   * Adds a String property. 
   */
  public void put( String key, String value);
  
  /**
   * Adds a boolean property. To retrieve this, use getBoolean().
   */
  public void putBoolean( String key, boolean value);
  
  /**
   * Adds a integer property. To retrieve this, use getInt().
   */
  public void putInt( String key, int value);
  
  /**
   * Add a List of values to be saved. 
   */
  public void putList( String key, List value);

  /**
   * Returns the named Properties subtree.
   */
  public IProperties getProperties( String key);

  /**
   * This method will return a sub-Properties object derived from
   * defaults if it exists, or "defaults" (an empty subtree) otherwise.
   */
  public IProperties getProperties( String key, String defaultValue);

  /**
   * Removes this node.
   */
  public void remove();

  /**
   * Returns the names of the child nodes.
   */
   public String [] getChildrenNames();

  /**
   * Removes one child from the properties
   */  
  public void remove( String key);

  /**
   * Clears the properties.
   */
  public void clear();

  /**
   * @return true if a value exists for the given attribute.
   */
  public boolean containsKey( String key);

  /**
   * @return true if the given value is present.
   */
  public boolean containsValue( Object value);

  /**
   * @return a collection of all of the values in this Properties object
   */
  public Collection listValues();


  /**
   * @return a collection of all of the keys in this Properties object
   */
  public Collection listKeys();


  /**
   * Adds all of the mappings in the given properties to this object.
   */

  public void putAll( IProperties hm);
  /**
   * Gets the properties main branches into a HashMap
   */
  public HashMap toHashMap();
}
