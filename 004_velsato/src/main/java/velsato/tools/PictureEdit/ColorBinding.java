/*
 * Maps a color to a title through the inherited register call.
 */
package velsato.tools.PictureEdit;

public final class ColorBinding extends ObjectNameMap
{
  public final void set(Color color, String title)
  {
    register(color, title);
  }
}
