package velsato.ide;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.description.Description;

/**
 * A property is a data object which can be read from or/and written to.
 * It has a name and a value, which can be read or set.<br>
 * Each property has flags to indicate the access rights: (read|write|read&amp;write,none)
 */
public final class DataTypeProperty {
  /**
   * Parallel to ACCESS_MASKS: the character at index i stands for the bit at index i.
   */
  private static final char[] ACCESS_CHARS = {'r','w'};

  private static final int[] ACCESS_MASKS = {1, 2};

  /**
   * Converts access flags into a string
   * 
   * @param flags
   * @return a string representing 2 characters at most, 'r' or 'w'
   */
  public static String accessFlagsToString(int flags) {
    // Output always lists 'r' before 'w', and other bits are ignored. For example, 3 gives "rw", 2
    // gives "w", and 0 gives an empty string.
    String retval = ""; //$NON-NLS-1$
    for(int i = 0; i < ACCESS_CHARS.length; i++)
      if((flags & ACCESS_MASKS[i]) != 0)
        retval = retval.concat(String.valueOf(ACCESS_CHARS[i]));
    return retval;
  }

  /** textual description used in the dialogs */
  public String label;
  /** unit belonging to the properties value */
  public String unit;
  /** name assigned to this property */
  public String name;
  /** Flag field with access rights like (read, write, read+write or none) */
  public int flags;
  /** Property's type */
  public AbstractPrimitiveDataType dataType;
  /** Description for properties, can be used to 
   *  store some additional information in the property, 
   *  (e.g. min, max values, default text selection, ...)
   */
  public Description description;
  public ClassGroup valueEditor;
  /** default value, if no value is specified */
  public String defaultValue;
}
