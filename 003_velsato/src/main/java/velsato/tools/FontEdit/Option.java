/*
 * Selectable choice inside a group, shown by its label when it has one and by its raw value
 * otherwise.
 */
package velsato.tools.FontEdit;

public final class Option extends BaseNode
{
  private static final long serialVersionUID = 1L;

  public String value;
  public String label;

  public final String toString()
  {
    if (label == null) {
      return (value);
    } else {
      return (label);
    }
  }
}
