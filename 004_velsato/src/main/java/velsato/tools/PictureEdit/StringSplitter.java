/*
 * Splits strings into Vectors of tokens, either on the platform path separator or on any of the
 * given characters, and drops empty tokens. A null or empty input gives an empty Vector. It also
 * left-pads binary strings to 16 digits.
 */
package velsato.tools.PictureEdit;

import java.io.File;
import java.util.Vector;

public final class StringSplitter
{
  public static Vector splitPath(String path)
  {
    char pathSeparatorChar;
    Vector strings;
    int idx;
    int old;

    pathSeparatorChar = File.pathSeparatorChar;
    // create a string list
    strings = new Vector();
    if (path == null || path.equals(""))
    {
      return strings;
    }
    old = 0;
    idx = path.indexOf(pathSeparatorChar);
    // search all separator chars
    while (idx >= 0)
    {
      // Adjacent separators produce no empty token: with ':' as the separator, "a::b:" gives [a,
      // b].
      if (old != idx)
      {
        strings.add(path.substring(old, idx));
      }
      old = idx + 1;
      idx = path.indexOf(pathSeparatorChar, old);
    }
    // Adds the text after the last separator, unless the input ended with a separator.
    if (old < path.length())
    {
      strings.add(path.substring(old, path.length()));
    }
    return strings;
  }
  public static Vector split(String path, char[] separators)
  {
    Vector strings;
    int idx;
    int old;

    strings = new Vector();
    if (path == null || path.equals(""))
    {
      return strings;
    }
    old = 0;
    idx = indexOfAny(path, separators, 0);
    while (idx >= 0)
    {
      if (old != idx)
      {
        strings.add(path.substring(old, idx));
      }
      old = idx + 1;
      idx = indexOfAny(path, separators, old);
    }
    if (old < path.length())
    {
      strings.add(path.substring(old, path.length()));
    }
    return strings;
  }
  /**
   * Returns the first index from start on whose character equals any of the matches, or -1. An
   * empty matches array finds nothing, so the whole input becomes one token.
   */
  private static int indexOfAny(String input, char[] matches, int start)
  {
    char ch;

    for (int i = start; i < input.length(); i++)
    {
      ch = input.charAt(i);
      for (int j = 0; j < matches.length; j++)
      {
        if (ch == matches[j])
        {
          return i;
        }
      }
    }
    return -1;
  }
  /**
   * Pads with zeros to at least 16 digits, so 5 gives "0000000000000101". Longer strings, such as
   * the 32 digits of a negative value, are returned unchanged.
   */
  public static String toBinary16(int value)
  {
    String result;

    result = Integer.toBinaryString(value);
    if (result.length() < 16)
    {
      while (result.length() < 16)
      {
        result = "0" + result;
      }
    }
    return result;
  }
}
