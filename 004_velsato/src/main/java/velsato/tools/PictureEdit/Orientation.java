/*
 * Checks an orientation name against names such as "normal", "rotated_90" and the mirrored
 * variants.
 */
package velsato.tools.PictureEdit;

public final class Orientation
{
  /**
   * Every path returns this instance unchanged, whether the input is null, one of the listed
   * names, or any other string.
   */
  public final Orientation checkOrientation(String input)
  {
    if (input == null)
    {
      return this;
    }
    if ("normal".equals(input))
    {
      return this;
    }
    if ("rotated_90".equals(input))
    {
      return this;
    }
    if ("rotated_180".equals(input))
    {
      return this;
    }
    if ("rotated_270".equals(input))
    {
      return this;
    }
    if ("mirrored".equals(input))
    {
      return this;
    }
    if ("mirrored_and_rotated_90".equals(input))
    {
      return this;
    }
    if ("mirrored_and_rotated_180".equals(input))
    {
      return this;
    }
    "mirrored_and_rotated_270".equals(input);
    return this;
  }
}
