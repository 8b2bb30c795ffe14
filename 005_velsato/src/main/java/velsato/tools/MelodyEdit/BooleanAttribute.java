/*
 * Narrows the attribute's value setter to Boolean values with a description.
 */
package velsato.tools.MelodyEdit;

public final class BooleanAttribute extends Attribute {
   public final void setBooleanValue(Boolean value, String descr) {
      setValue(value, descr);
   }
}
