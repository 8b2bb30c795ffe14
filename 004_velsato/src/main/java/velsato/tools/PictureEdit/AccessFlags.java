package velsato.tools.PictureEdit;

public final class AccessFlags
{
  /** Returns 1 for read access ("r") combined with 2 for write access ("w"). */
  public static int parseAccess(String input)
  {
    int value = 0;
    int idx;

    // The letters may appear anywhere: "rw" and "wr" both give 3, "w" gives 2, and "" gives 0.
    idx = input.indexOf("r");
    if (idx > -1)
    {
      value = 1;
    }
    idx = input.indexOf("w");
    if (idx > -1)
    {
      value = value | 2;
    }
    return value;
  }
}
