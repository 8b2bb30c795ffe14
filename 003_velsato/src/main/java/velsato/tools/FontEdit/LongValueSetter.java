package velsato.tools.FontEdit;

/**
 * Name registry that stores numbers as Long values.
 */
public final class LongValueSetter extends NameRegistry
{
  public final void setValue( Number number, String objectName )
  {
    // Every number is stored as a Long, so 2.7 is registered as 2.
    register( Long.valueOf(number.longValue()), objectName );
  }
}
