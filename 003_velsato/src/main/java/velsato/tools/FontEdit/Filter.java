/*
 * Single-method predicate telling whether a ValueAccessor is accepted.
 */
package velsato.tools.FontEdit;

public interface Filter {
  boolean accepts(ValueAccessor value);
}
