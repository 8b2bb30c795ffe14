/*
 * An abstract holder of public layout fields: mode, offset, scale and two colors.
 */
package velsato.tools.PictureEdit;

import velsato.util.drawing.attributes.Color;

public abstract class LayoutBox
{
  public int mode;
  public float offset;
  public float scale;

  public Color anchor;
  public Color target;
}
