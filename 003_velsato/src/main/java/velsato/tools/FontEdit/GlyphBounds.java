/*
 * Measure holding a float box from its minimum to its maximum corner, plus a label.
 */
package velsato.tools.FontEdit;

public final class GlyphBounds extends Measure {
  public float minX;
  public float minY;
  public float maxX;
  public float maxY;
  public String label;
}
