/*
 * Stores and returns a single SpecificationEntry value through a setter and a getter.
 */
package velsato.tools.MelodyEdit;

public interface ValueHolder {

  void setValue(SpecificationEntry value);

  SpecificationEntry getValue();

}
