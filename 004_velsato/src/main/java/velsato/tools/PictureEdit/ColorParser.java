package velsato.tools.PictureEdit;

import java.util.Arrays;

import velsato.util.xml.XMLException;

public abstract class ColorParser
{
	/**
	 * Color name codes defined in HTML. The names are stored in
	 * ascending order to allow lookup using a case-insensitive
	 * binary search; the matching color value is found at the
	 * same index in the value table.
	 */
	public static final String[] colorNames =
	{
		"aqua", "black", "blue", "fuchsia", "gray",
		"green", "lime", "maroon", "navy", "olive",
		"purple", "red", "silver", "teal", "white", "yellow"
	};
	/**
	 * Paired with colorNames by index, so both tables must keep the same order and length. Each
	 * value packs red, green and blue as 0xRRGGBB.
	 */
	public static final int[] colorValues =
	{
		0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080,
		0x008000, 0x00FF00, 0x800000, 0x000080, 0x808000,	
		0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00
	};

	/**
	 * Accepts a color name, a "#" hex form or an "rgb(r,g,b)" form. Returns null for null input or
	 * a value starting with "none", and throws XMLException for anything else. Badly formed
	 * numbers throw NumberFormatException from Integer.valueOf.
	 */
	public static Color2 parseColor(final String value) throws XMLException
	{
		if(value == null)
			return null; // no color

		int i;
		final int col;
		
		// lookup color by string
		// binarySearch returns -(insert location)-1 upon none found
		if((i = Arrays.binarySearch(colorNames,
				value, String.CASE_INSENSITIVE_ORDER)) >= 0)
			col = colorValues[i];
		else
		{
			if(value.length() > 1 && value.charAt(0) == '#')
				col = (int) Integer.valueOf(value.length() == 4
						? value.replaceAll("#(.)(.)(.)", "$1$1$2$2$3$3") : value.substring(1), 16);
			else if(value.length() > 1 && value.startsWith("rgb"))
			{		
				final int pos1 = value.indexOf("(");
				String body = value.substring(pos1 + 1, value.indexOf(")", pos1));
				final int pos2 = body.indexOf(",");
				// Parts are parsed as plain integers, so they must contain no spaces, e.g.
				// "rgb(255,128,0)".
				final int r = Integer.valueOf(body.substring(0, pos2));
				body = body.substring(pos2 + 1);
				final int pos3 = body.indexOf(",");
				final int g = Integer.valueOf(body.substring(0, pos3));
				final int b = Integer.valueOf(body.substring(pos3 + 1));
				return new Color2(r, g, b);
			}
			else if(value.length() > 1 && value.startsWith("none"))
				return null;
			else
				throw new XMLException("Unknown color specifier \"" + value + "\"");
		}
				
		// Splits the packed value into channels, e.g. "#FF8000" gives red 255, green 128, blue 0.
		return new Color2((col >> 16) & 255, (col >> 8) & 255, (col >> 0) & 255);
	}
}
