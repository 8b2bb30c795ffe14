package velsato.editor;

import java.util.Hashtable;
import java.util.Map;

/**
 * All values are stored as Strings. Getters parse them and fall back to 0 or false, so a
 * non-String value put directly fails with a ClassCastException. As with any Hashtable, null keys
 * and values are rejected.
 */
public class TypedProperties extends Hashtable implements Map {
  private static final long serialVersionUID = 1L;

  // **************************** READ METHODS *****************************

  /**
   * get string value
   * 
   * @param key
   *          key of the value
   * @return string content
   */
  public final String getString(String key) {
    return (String) get(key);
  }

  /**
   * get float value
   * 
   * @param key
   *          key of the value
   * @return float content
   */
  public final float getFloat(String key) {
    // A missing or unparsable value gives 0.
    String value = (String) get(key);
    if (value == null) {
      return 0;
    }
    try {
      return Float.parseFloat(value);
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * get long value
   * 
   * @param key
   *          key of the value
   * @return long content
   */
  public final long getLong(String key) {
    try {
      // A missing key passes null to parseLong, which throws NumberFormatException, so the result
      // is 0.
      return Long.parseLong((String) get(key));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * get int value
   * 
   * @param key
   *          key of the value
   * @return int content
   */
  public final int getInt(String key) {
    try {
      return Integer.parseInt((String) get(key));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * get byte value
   * 
   * @param key
   *          key of the value
   * @return byte content
   */
  public final byte getByte(String key) {
    try {
      // Values outside -128..127 also give 0: "200" reads back as 0.
      return Byte.parseByte((String) get(key));
    }
    catch (NumberFormatException ex) {
      return 0;
    }
  }

  /**
   * get boolean value
   * 
   * @param key
   *          key of the value
   * @return boolean content
   */
  public final boolean getBoolean(String key) {
    try {
      // parseBoolean never throws. Anything but "true" in any case, including a missing key, gives
      // false.
      return Boolean.parseBoolean((String) get(key));
    }
    catch (NumberFormatException ex) {
      return false;
    }
  }

  /**
   * get bytes value
   * 
   * @param key
   *          key of the value
   * @return byte array
   */
  public final byte[] getBytes(String key) {
    String value;
    // A missing key gives an empty array, never null.
    if ((value = (String) get(key)) != null) {
      return HexCodec.hexToBytes(value);
    }
    return new byte[0];
  }

  // **************************** WRITE METHODS ****************************

  /**
   * store a float
   * 
   * @param key
   *          key
   * @param value
   *          float value
   */
  public final void putFloat(String key, float value) {
    // Stored in String.valueOf form so that the matching getter can parse it back.
    this.put(key, String.valueOf(value));
  }

  /**
   * store a long
   * 
   * @param key
   *          key
   * @param value
   *          long value
   */
  public final void putLong(String key, long value) {
    this.put(key, String.valueOf(value));
  }

  /**
   * store a int
   * 
   * @param key
   *          key
   * @param value
   *          int value
   */
  public final void putInt(String key, int value) {
    this.put(key, String.valueOf(value));
  }

  /**
   * store a byte
   * 
   * @param key
   *          key
   * @param value
   *          byte value
   */
  public final void putByte(String key, byte value) {
    this.put(key, String.valueOf(value));
  }

  /**
   * store a boolean
   * 
   * @param key
   *          key
   * @param value
   *          boolean value
   */
  public final void putBoolean(String key, boolean value) {
    this.put(key, String.valueOf(value));
  }

  /**
   * store a byte array
   * 
   * @param key
   *          key
   * @param value
   *          byte value
   */
  public final void putBytes(String key, byte[] value) {
    // Stored as hex text; getBytes decodes it with the same codec.
    this.put(key, HexCodec.bytesToHex(value));
  }

  // The signals write their values with put(key, value); these keep them in the text form that
  // the getters read.

  public final Object put(String key, int value) {
    return put(key, String.valueOf(value));
  }

  public final Object put(String key, long value) {
    return put(key, String.valueOf(value));
  }

  public final Object put(String key, float value) {
    return put(key, String.valueOf(value));
  }

  public final Object put(String key, boolean value) {
    return put(key, String.valueOf(value));
  }

  public final Object put(String key, byte value) {
    return put(key, String.valueOf(value));
  }

  public final Object put(String key, byte[] value) {
    return put(key, HexCodec.bytesToHex(value));
  }
}
