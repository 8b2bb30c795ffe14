package velsato.tools.MelodyEdit;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The message-container class for the MelodyEditor which is only used to
 * translate texts.
 */
public final class Messages {

  /** The currently assigned <tt>ResourceBundle</tt>. */
  private static ResourceBundle bundle = null;

  static {
    // Runs once when the class loads. A missing bundle ends the whole JVM with exit status 5.
    try {
      bundle = ResourceBundle.getBundle("velsato/tools/MelodyEdit/res/MelodyEdit_resources");
    } catch (MissingResourceException e) {
      System.err.println("Fatal error: Cannot find MelodyEdit Resource Bundle " +
                         "('velsato/tools/MelodyEdit/res/MelodyEdit_resources')!\n" +
                         "Programm will exit.");
      System.exit(5);
    }
  }

  /**
   * Returns the translated value of a message. If the bundle-key is not found
   * in the <tt>bundle</tt>, the method will simply return the passed string.
   *
   * @param key the key to translate
   * @return the translated string or the passed key without a translation
   */
  public static String translate(String key) {
    // Any failure, such as a missing key or a non-string value, returns the key itself, so
    // untranslated text still shows.
    try {
      return bundle.getString(key);
    } catch (Exception e) {
      return key;
    }
  }

}
