/*
 * Measure holding four public float edges: left, top, right and bottom.
 */
package velsato.tools.FontEdit;

public final class ExtentBounds extends Measure {
  public float left;
  public float top;
  public float right;
  public float bottom;
}
