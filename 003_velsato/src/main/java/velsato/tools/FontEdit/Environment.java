/*
 * Node that looks up names, registers name-value pairs with flags, accepts a range restriction,
 * and exposes its root collection and its active and focus registries.
 */
package velsato.tools.FontEdit;

public interface Environment extends Node {
  Object lookup(String name) throws TypeException;

  void register(String name, String value, int flags);

  void setRestriction(RangeFilter filter) throws ValidationException;

  ObjectCollection getRoot();

  NameRegistry getActive();

  NameRegistry getFocus();

  void setActive(NameRegistry registry);
}
