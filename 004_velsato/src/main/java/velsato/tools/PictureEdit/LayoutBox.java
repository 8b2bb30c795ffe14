package velsato.tools.PictureEdit;

public abstract class LayoutBox
{
  public int mode;
  public float offset;
  public float scale;

  public Color2 anchor;
  public Color2 target;
}
