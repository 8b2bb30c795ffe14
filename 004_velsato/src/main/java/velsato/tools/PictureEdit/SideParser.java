package velsato.tools.PictureEdit;

/**
 * Converts side names to side numbers.
 *
 */

public final class SideParser {

  // 0 = top, 1 = right, 2 = bottom, 3 = left (also for unknown names)
  public static int parseSide (String val) {
    // val must not be null. Unknown or differently cased names map to 3, the same as "left".
    if (val.equals("top"))
      return 0;    else if (val.equals("bottom"))
      return 2;    else if (val.equals("left"))
      return 3;    else if (val.equals("right"))
      return 1;    else
      return 3;
  }

}
