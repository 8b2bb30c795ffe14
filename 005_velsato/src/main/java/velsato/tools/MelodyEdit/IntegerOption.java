/*
 * Integer-valued option type. The constructor installs a list restriction covering the whole int
 * range with step 1. Each conversion method narrows any Number to an Integer through intValue.
 * fromString lets the restriction resolve the text first and falls back to plain parsing.
 */
package velsato.tools.MelodyEdit;

/**
 * Option type which accepts any Integer in the full range.
 * Default value is 0. 
 */
public class IntegerOption extends OptionType implements NumericType {
   public IntegerOption() {
      super();
      try {
         this.newListRestriction().setRange(Integer.valueOf(Integer.MIN_VALUE),
                                       Integer.valueOf(Integer.MAX_VALUE),
                                       Integer.valueOf(1), null);
      } catch (RestrictionException e) {
      }
   }
   
///// Basic element type ///////////////////////////////////////////////////

   @Override
   public final Object defaultValue() {
      return Integer.valueOf(0);
   }

   @Override
   public final Object fromString(String value) throws ValueException {
      if (restriction != null) {
         Number result;
         // A non-null Number from the restriction is narrowed and returned. Null falls through to
         // Integer.parseInt.
         if ((result = (Number)restriction.contains(value)) != null)
               return result.intValue();
      }
      int intValue;
      try {
         intValue = Integer.parseInt(value);
      } catch (NumberFormatException e) {
         // Text such as "1.5" or "abc" fails parseInt and is reported as an InvalidValueException.
         throw new InvalidValueException("Not a int value: '"+value+"'");
      }
      return Integer.valueOf(intValue);
   }

   @Override
   public final Object toValueObject(Object value) throws ValueException {
      // intValue keeps only the low 32 bits, so a Long of 5000000000 becomes 705032704.
      return Integer.valueOf(((Number)value).intValue());
   }

   @Override
   public final Object copyValue(Object value) {
      return new Integer(((Number)value).intValue());
   }

   @Override
   public final Object getDefaultOrNull() throws ValueException {
      Number number;
      // A null inherited default stays null.
      return (number = (Number)super.getDefaultOrNull()) == null ? null : Integer.valueOf(number.intValue());
   }

   public final RootNode getRoot() {
      // Each call replaces root with a fresh RootNode.
      root = new RootNode();
      return (RootNode)root;
   }
}
