/*
 * Value element whose payload is a public float array, null until assigned.
 */
package velsato.tools.MelodyEdit;

public final class FloatArrayHolder extends ValueElement {
   public float[] values;

///// Construction /////////////////////////////////////////////////////////

   public FloatArrayHolder() {
   }
}
