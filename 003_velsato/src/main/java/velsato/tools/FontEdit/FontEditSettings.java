/*
 * Holds one static ConfigProperties store and offers typed getters and setters over it, plus a
 * project history kept under "fonted.projecthistory". setStore must run before any other method,
 * since store starts null and every accessor dereferences it.
 */
package velsato.tools.FontEdit;

import java.util.Vector;

public final class FontEditSettings {
  private static ConfigProperties store = null;
  /**
   * True when the store was supplied by a caller rather than loaded here.
   */
  private static boolean usingDefault = false;

  public static void setStore(ConfigProperties properties) {
    if(properties == null) {
      // The loaded store keeps only keys containing "fonted", so other entries read from the files
      // are dropped.
      store = new ConfigProperties("FontEdit.properties", "JCManager.properties", "FontEdit Settings");
      store.removeKeysNotContaining("fonted");
      usingDefault = false;
    } else {
      store = properties;
      usingDefault = true;
    }

  }

  public static ConfigProperties getStore() {
    return store;
  }

  public static Vector getProjectHistory() {
    String history;
    // A missing or empty value yields null rather than an empty vector; otherwise
    // TextUtils.splitPath turns the string into a list.
    return (history = store.getProperty("fonted.projecthistory")) != null && !history.equals("")?TextUtils.splitPath(history):null;
  }

  public static void setProjectHistory(Vector history) {
    // A null or empty history removes the key instead of writing an empty array.
    if(history == null || history.size() == 0) {
      store.remove("fonted.projecthistory");
    } else {
      store.setArray("fonted.projecthistory", history.toArray());
    }

  }

  public static boolean getBoolean(String key, boolean defaultValue) {
    return store.getBoolean(key, defaultValue);
  }

  public static int getInt(String key, int defaultValue) {
    return store.getInt(key, defaultValue);
  }

  public static String getString(String key, String defaultValue) {
    return store.getString(key, defaultValue);
  }

  public static void setInt(String key, int value) {
    store.setInt(key, value);
  }

  public static void setBoolean(String key, boolean value) {
    store.setBoolean(key, value);
  }

  public static Vector getVector(String key) {
    return store.getVector(key);
  }

  public static void setString(String key, String value) {
    store.setString(key, value);
  }

  // a store handed in from outside is saved by its owner
  public static void save() {
    if(!usingDefault) {
      store.save();
    }

  }
}
