package velsato.tools.MelodyEdit;

/**
 * The settings class for the MelodyEdit IDE. It is used to access all the user-
 * defined variables, as well as to load and save the property file.
 */
public final class Settings {

  /**
   * The manager used to hold and save the properties.
   */
  private static PropertiesFile manager = null;

  /**
   * A boolean flag to recognize if the manager has been set from outside.
   */
  private static boolean initialized = false;

  /**
   * Initializes the <tt>Settings</tt>. May be called with either a
   * <tt>PropertiesFile</tt> <tt>manager</tt> or <tt>null</tt>, which covers
   * both the stand-alone and plug-in case.
   *
   * @param manager the <tt>PropertiesFile</tt> to use, or <tt>null</tt> to
   *          create a new one.
   */
  public static void init(PropertiesFile manager) {
    // A null manager means stand-alone mode: this class creates its own properties file and is the
    // one that saves it.
    if (manager == null) {
      // stand-alone mode
      Settings.manager = new PropertiesFile("MelodyEdit.properties",
                                            "JCManager.properties",
                                            "MelodyEdit Settings");
      // The "meled" key filter is applied only to the file created here; a manager passed in is
      // used as given.
      Settings.manager.filterKeys("meled");
      // False marks the file as owned by this class, so save() writes it.
      initialized = false;
    } else {
      // plug-in mode
      Settings.manager = manager;
      // A manager passed in is written by its owner; true makes save() do nothing.
      initialized = true;
    }
  }

  /**
   * Returns the value of the <tt>PropertiesFile</tt> <tt>Settings.manager</tt>
   * with the given key as a <tt>boolean</tt> or the given default value.
   *
   * @param key the key to the value to get
   * @param def the default value to return if the key or value is invalid
   * @return either the value fetched by the key or the defined default
   */
  public static boolean getBoolean(String key, boolean def) {
    // Every accessor needs init() first; until then manager is null and each call throws
    // NullPointerException.
    return manager.getBoolean(key, def);
  }

  /**
   * Returns the value of the <tt>PropertiesFile</tt> <tt>Settings.manager</tt>
   * with the given key as an <tt>int</tt> or the given default value.
   *
   * @param key the key to the value to get
   * @param def the default value to return if the key or value is invalid
   * @return either the value fetched by the key or the defined default
   */
  public static int getInt(String key, int def) {
    return manager.getInt(key, def);
  }

  /**
   * Returns the value of the <tt>PropertiesFile</tt> <tt>Settings.manager</tt>
   * with the given key as a <tt>String</tt> or the given default value.
   *
   * @param key the key to the value to get
   * @param def the default value to return if the key or value is invalid
   * @return either the value fetched by the key or the defined default
   */
  public static String getString(String key, String def) {
    return manager.getString(key, def);
  }

  /**
   * Sets the key's value in this <tt>PropertiesFile</tt> to the given int
   * value, overwriting any previously defined value.
   *
   * @param key the key to bind
   * @param value the value to assign
   */
  public static void setInt(String key, int value) {
    manager.setInt(key, value);
  }

  /**
   * Sets the key's value in this <tt>PropertiesFile</tt> to the given boolean
   * value, overwriting any previously defined value.
   *
   * @param key the key to bind
   * @param value the value to assign
   */
  public static void setBoolean(String key, boolean value) {
    manager.setBoolean(key, value);
  }

  /**
   * Sets the key's value in this <tt>PropertiesFile</tt> to the given String
   * value, overwriting any previously defined value.
   *
   * @param key the key to bind
   * @param value the value to assign
   */
  public static void setString(String key, String value) {
    manager.setString(key, value);
  }

  /**
   * Saves the underlying <tt>PropertiesFile</tt> in stand-alone mode.
   */
  public static void save() {
    // Only the file created in stand-alone mode is written here.
    if (!initialized) {
      manager.saveFile();
    }
  }

}
