package velsato.util.drawing.attributes;

import java.util.Arrays;

import velsato.util.xml.XMLException;

/**
 * COLOR_NAMES must stay sorted, because deserializeColor finds names by binary search.
 * COLOR_VALUES must keep the same order as the names.
 */
public abstract class ColorConverter {

	private final static String STRING_RGB = "rgb";
	private final static String STRING_NONE = "none";
	
	/**
	 * All color name of available represented in lower case strings.
	 * The value can be accessed by the index. So, if the index of "red"
	 * is i, then value at COLOR_VALUES[i] is the rgb value of 
	 * red.
	 */
	public final static String[] COLOR_NAMES = {
		"aqua",   "black", "blue",   "fuchsia","gray",   "green", "lime", "maroon",
		"navy",   "olive", "purple", "red"    , "silver", "teal",  "white","yellow" 	
	};

	/**
	 * The color values of this color. The color names and 
	 * this values are in the same order. So the name and 
	 * the value of youre color must be at the same position
	 * in their arrays.
	 */
	public final static int[] COLOR_VALUES = {
		0x00FFFF, 0x000000, 0x0000FF, 0xFF00FF, 0x808080, 0x008000, 0x00FF00, 0x800000,
		0x000080, 0x808000, 0x800080, 0xFF0000, 0xC0C0C0, 0x008080, 0xFFFFFF, 0xFFFF00
	};
	
	/**
	 * Serialize color to string by using color names of available
	 */
	public static String serializeColor(Color color) throws XMLException
	{
		if(color == null)
			return null;

		int red = color.r;
		// Each component is masked to 8 bits and packed as 0xRRGGBB. For example, r=255, g=128,
		// b=0 gives 0xFF8000.
		red = (red & 0xff) << 16;

		int green = color.g;
		green = (green & 0xff) << 8;

		int blue = color.b;
		blue = (blue & 0xff) << 0;

		int intColor = red | green | blue;

		for(int i = 0; i < COLOR_VALUES.length; i++) {
			if(intColor == COLOR_VALUES[i]) {
				return COLOR_NAMES[i];
			}
		}
		
		// Pads to six hex digits. For example, 0x00102A gives "102A", padded to "000000102A", and
		// the last six give "#00102A".
		String value = "000000" + Integer.toHexString(intColor).toUpperCase();
		return '#' + value.substring(value.length() - 6);
	}
	
	/**
	 * Deserialize a color from a color name, a "#RRGGBB" or "#RGB" value
	 * or an "rgb(r,g,b)" string
	 */
	public static Color deserializeColor(String str) throws XMLException {
		if(str == null)
			return null;

		// The lookup ignores case, so "Red" and "RED" both match.
		int i = Arrays.binarySearch(COLOR_NAMES, str, String.CASE_INSENSITIVE_ORDER);
		int color;
		if(i >= 0) {
			color = COLOR_VALUES[i];				
		} else {
			if(str.length() > 1 && str.charAt(0) == '#') {
				// Three digits are expanded ("#F80" is "#FF8800"); other lengths are not checked, and
				// bits above 24 are dropped by the masks below. Bad
				// hex throws NumberFormatException, not XMLException.
				color = Integer.valueOf(str.length() == 4
						? str.replaceAll("#(.)(.)(.)", "$1$1$2$2$3$3") : str.substring(1),16).intValue();				
			} else if(str.length() > 1 && str.startsWith(STRING_RGB)) {	// if color is rgb(value,value,value) format
				// Expects "rgb(r,g,b)" with no spaces, since Integer.valueOf rejects " 0". The
				// values are not clamped here.
				int n1 = str.indexOf("(");
				int n2 = str.indexOf(")",n1);
				String rgb = str.substring(n1+1, n2);
				int n3 = rgb.indexOf(",");
				int r = Integer.valueOf(rgb.substring(0, n3)).intValue();
				String newRgb = rgb.substring(n3+1);
				int n4 = newRgb.indexOf(",");
				int g = Integer.valueOf(newRgb.substring(0, n4)).intValue();
				int b = Integer.valueOf(newRgb.substring(n4+1)).intValue();
				return new Color(r,g,b);
			} else if(str.length() > 1 && str.startsWith(STRING_NONE)) {
				return null;
			} else {
				throw new XMLException("Unknown color specifier \"" + str + "\"");
			} 
		}
		// create color from int value
		int r = (color >> 16) & 0xff;
		int g = (color >> 8)  & 0xff;
		int b = (color >> 0)  & 0xff;
		return new Color(r, g, b);
	}
}
