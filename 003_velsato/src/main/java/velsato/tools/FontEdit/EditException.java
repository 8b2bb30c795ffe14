/*
 * Checked exception with no members beyond its serialization version id.
 */
package velsato.tools.FontEdit;

public final class EditException extends Exception {
  private static final long serialVersionUID = 1L;
}
