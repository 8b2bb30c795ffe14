/*
 * Holds a real number with an optional range, unit and scale. Only value takes part in equality,
 * ordering, text form and parsing, and a new instance starts at 0 with no bounds, no unit and
 * scale 1.
 */
package velsato.editor;

public final class RealValue extends ObixValue {

   public double value;
	public double minimum;
   public double maximum;
   public Uri unit;
   public int scale;

   public final String getTypeName() {
      return "real";
   }

   public final boolean equalsValue( ObixValue otherValue ) {
      if( otherValue instanceof RealValue ) {
         boolean result = false;
         if( ( ( RealValue )otherValue ).value == value ) {
             result = true;
         }
         return result;
      }
      return false;
   }

   public final int compareTo( Object otherData ) {
      // The argument is cast to RealValue, so a different type throws ClassCastException; if
      // either value is NaN, both tests fail and 1 is returned.
      if( value == ( ( RealValue )otherData ).value ) return 0;
      if( value < ( ( RealValue )otherData ).value ) return -1;
      return 1;
   }

   public final String asString() {
      return String.valueOf( value );
   }

   public final void setFromText( String text ) throws Exception {
      value = Double.parseDouble( text );
   }
   
   private final void reset() {
     	minimum = Double.NEGATIVE_INFINITY;
      maximum = Double.POSITIVE_INFINITY;
      unit = null;
      scale = 1;
	}
	
	public RealValue() {
      reset();
      value = 0;
	}			
      
}
