package velsato.tools.MelodyEdit;

/**
 * A float margin.
 */
public final class FloatMargins extends AbstractShape
{
  /**
   * One public field for each edge, and all of them start at 0.
   */
  public float left, top, right, bottom;
}
