/*
 * Holds the font, size, color and face flags for styled text.
 */
package velsato.util.description;

/**
 * Representation of a text style.
 */
public class TextStyle
{
  	public static final int FACE_NORMAL    = 0x00;
  	public static final int FACE_BOLD      = 0x01;
  	public static final int FACE_ITALIC    = 0x02;
  	public static final int FACE_UNDERLINE = 0x04;

  	public String font;
  	
  	public int size;
  	public int color;
  	/**
  	 * Bit mask of FACE_ flags; bold with italic gives 0x03.
  	 */
  	public int face;
}
