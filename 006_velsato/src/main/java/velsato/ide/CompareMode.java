/*
 * Three compare modes that StreamDecoder picks from a byte; copyValues hands out a cloned array.
 */
package velsato.ide;

public enum CompareMode {
   GREATER,
   LESS,
   NONAN;

   public static CompareMode[] copyValues() {
      return (CompareMode[])values().clone();
   }
}
