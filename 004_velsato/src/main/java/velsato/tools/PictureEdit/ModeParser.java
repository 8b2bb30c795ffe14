/*
 * Maps "discrete" to 2, "continous" to 1 and any other name to 0.
 */
package velsato.tools.PictureEdit;

public final class ModeParser
{
  public static int parseMode(String name)
  {
    if (name.equals("discrete"))
    {
      return 2;
    }
    if (name.equals("continous"))
    {
      return 1;
    }
    return 0;
  }
}
