/*
 * Wraps an IProperties object and passes each call and its arguments straight to it, returning its
 * result unchanged. The one exception is getProperties, which wraps the returned child in a new
 * Properties, so the whole tree is reached through this type.
 */
package velsato.ise.framework.properties;

import java.util.Collection;
import java.util.List;

import velsato.util.properties.IProperties;

public class Properties {
  /**
   * Nothing checks the argument here, so a null is stored and only fails with a
   * NullPointerException at the first forwarded call.
   */
  public Properties(IProperties properties) {
    this.properties = properties;
  }

  private IProperties properties;

  public void clear() {
    properties.clear();
  }

  public boolean containsKey(String key) {
    return properties.containsKey(key);
  }

  public boolean containsValue(Object value) {
    return properties.containsValue(value);
  }

  /**
   * The default is handed through as is; whether a key counts as missing is decided by the wrapped
   * object, not here.
   */
  public String get(String key, String deflt) {
    return properties.get(key, deflt);
  }

  public boolean getBoolean(String key, boolean deflt) {
    return properties.getBoolean(key, deflt);
  }

  public String[] getChildrenNames() {
    return properties.getChildrenNames();
  }

  public int getInt(String key, int deflt) {
    return properties.getInt(key, deflt);
  }

  public List getList(String key, List deflt) {
    return properties.getList(key, deflt);
  }

  /**
   * Each call builds a fresh wrapper, so two calls for the same name return different objects that
   * compare unequal with ==.
   */
  public Properties getProperties(String name) {
    return new Properties(properties.getProperties(name));
  }

  public Collection listKeys() {
    return properties.listKeys();
  }

  public Collection listValues() {
    return properties.listValues();
  }

  public void put(String key, String value) {
    properties.put(key, value);
  }

  public void putBoolean(String key, boolean value) {
    properties.putBoolean(key, value);
  }

  public void putInt(String key, int value) {
    properties.putInt(key, value);
  }

  public void putList(String key, List value) {
    properties.putList(key, value);
  }

  public void remove() {
    properties.remove();
  }

  public void remove(String key) {
    properties.remove(key);
  }

}
