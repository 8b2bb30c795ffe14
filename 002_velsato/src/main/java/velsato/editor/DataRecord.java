/*
 * Declares getters only, with no setters, for a record's text fields, numeric bounds, width,
 * precision, flags and stamp.
 */
package velsato.editor;

public interface DataRecord {
  public abstract java.lang.String getTitle();

  public abstract java.lang.String getUnit();

  public abstract int getPrecision();

  public abstract java.lang.String getLabel();

  public abstract int getWidth();

  public abstract java.lang.String getDescription();

  /**
   * The min and max bounds come back as long, unlike width, precision and flags.
   */
  public abstract long getMinValue();

  public abstract long getMaxValue();

  public abstract int getFlags();

  public abstract long getStamp();
}
