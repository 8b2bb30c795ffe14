/*
 * Tree node for a range given as literal text or as start and end; with no literal it prints as
 * start..end, for example 1..8.
 */
package velsato.tools.MelodyEdit;

public final class RangeValue extends TreeNode {
  private static final long serialVersionUID = 1L;

  public String literal;

  public String start;

  public String end;

  public final String toString() {
    return literal == null ? start + ".." + end : literal;
  }

}
