/*
 * BaseNode subclass that adds only a serialization version id.
 */
package velsato.tools.FontEdit;

public final class FontEditError extends BaseNode {
  private static final long serialVersionUID = 1L;
}
