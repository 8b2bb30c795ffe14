package velsato.tools.PictureEdit;

public final class NumberWriter extends ObjectNameMap{

  /**
   * Registers numbers as longs regardless of type.
   */
  public final void putNumber( Number number, String name ){
    // Fractions are truncated, so 2.9 and 2 are both registered as the key 2.
    register( Long.valueOf( number.longValue() ), name );
  }
}
