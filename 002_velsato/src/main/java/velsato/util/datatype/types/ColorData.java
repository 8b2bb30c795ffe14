/*
 * Holds one color as four int channels (alpha, red, green, blue) and supplies a set of shared
 * named color constants built from it. Instances get their values only through the constructors,
 * and the shown class has no setters, so a constructed color, including each shared constant,
 * keeps the channel values it was given. Values are stored exactly as passed, with no clamping or
 * range check, so keeping each channel within 0 to 255 is up to the caller. equals and hashCode
 * both read all four channels, so two instances with the same channels are interchangeable as map
 * keys or set members.
 */
package velsato.util.datatype.types;

/**
 * Color data.
 * All values are in the range 0 to 255.
 */
public class ColorData {

	/**
	 * Built with the four-argument constructor, so every channel, alpha included, is 0; this is
	 * the same state the no-argument constructor produces, and the two compare equal.
	 */
	public static final ColorData TRANSPARENT = new ColorData(0,0,0,0);
	/**
	 * This and every named constant below use the three-argument constructor, so each has alpha
	 * 255 and only its red, green and blue values differ.
	 */
	public static final ColorData ALICEBLUE = new ColorData(240, 248, 255);
	public static final ColorData ANTIQUEWHITE = new ColorData(250, 235, 215);
	public static final ColorData AQUA = new ColorData(0, 255, 255);
	public static final ColorData AQUAMARINE = new ColorData(127, 255, 212);
	public static final ColorData AZURE = new ColorData(240, 255, 255);
	public static final ColorData BEIGE = new ColorData(245, 245, 220);
	public static final ColorData BISQUE = new ColorData(255, 228, 196);
	public static final ColorData BLACK = new ColorData(0, 0, 0);
	public static final ColorData BLANCHEDALMOND = new ColorData(255, 235, 205);
	public static final ColorData BLUE = new ColorData(0, 0, 255);
	public static final ColorData BLUEVIOLET = new ColorData(138, 43, 226);
	public static final ColorData BROWN = new ColorData(165, 42, 42);
	public static final ColorData BURLYWOOD = new ColorData(222, 184, 135);
	public static final ColorData CADETBLUE = new ColorData(95, 158, 160);
	public static final ColorData CHARTREUSE = new ColorData(127, 255, 0);
	public static final ColorData CHOCOLATE = new ColorData(210, 105, 30);
	public static final ColorData CORAL = new ColorData(255, 127, 80);
	public static final ColorData CORNFLOWERBLUE = new ColorData(100, 149, 237);
	public static final ColorData CORNSILK = new ColorData(255, 248, 220);
	public static final ColorData CRIMSON = new ColorData(220, 20, 60);
	/**
	 * Same channel values as AQUA, so AQUA.equals(CYAN) is true even though they are separate
	 * objects; compare colors with equals, not with ==.
	 */
	public static final ColorData CYAN = new ColorData(0, 255, 255);
	public static final ColorData DARKBLUE = new ColorData(0, 0, 139);
	public static final ColorData DARKCYAN = new ColorData(0, 139, 139);
	public static final ColorData DARKGOLDENROD = new ColorData(184, 134, 11);
	public static final ColorData DARKGRAY = new ColorData(169, 169, 169);
	public static final ColorData DARKGREEN = new ColorData(0, 100, 0);
	public static final ColorData DARKKHAKI = new ColorData(189, 183, 107);
	public static final ColorData DARKMAGENTA = new ColorData(139, 0, 139);
	public static final ColorData DARKOLIVEGREEN = new ColorData(85, 107, 47);
	public static final ColorData DARKORANGE = new ColorData(255, 140, 0);
	public static final ColorData DARKORCHID = new ColorData(153, 50, 204);
	public static final ColorData DARKRED = new ColorData(139, 0, 0);
	public static final ColorData DARKSALMON = new ColorData(233, 150, 122);
	public static final ColorData DARKSEAGREEN = new ColorData(143, 188, 139);
	public static final ColorData DARKSLATEBLUE = new ColorData(72, 61, 139);
	public static final ColorData DARKSLATEGRAY = new ColorData(47, 79, 79);
	public static final ColorData DARKTURQUISE = new ColorData(0, 206, 209);
	public static final ColorData DARKVIOLET = new ColorData(148, 0, 211);
	public static final ColorData DEEPPINK = new ColorData(255, 20, 147);
	public static final ColorData DEEPSKYBLUE = new ColorData(0, 191, 255);
	public static final ColorData DIMGRAY = new ColorData(105, 105, 105);
	public static final ColorData DODGERBLUE = new ColorData(30, 144, 255);
	public static final ColorData FIREBRICK = new ColorData(178, 34, 34);
	public static final ColorData FLORALWHITE = new ColorData(255, 250, 240);
	public static final ColorData FORESTGREEN = new ColorData(34, 139, 34);
	public static final ColorData FUCHSIA = new ColorData(255, 0, 255);
	public static final ColorData GAINSBORO = new ColorData(220, 220, 220);
	public static final ColorData GHOSTWHITE = new ColorData(248, 248, 255);
	public static final ColorData GOLD = new ColorData(255, 215, 0);
	public static final ColorData GOLDENROD = new ColorData(218, 165, 32);
	public static final ColorData GRAY = new ColorData(128, 128, 128);
	public static final ColorData GREEN = new ColorData(0, 128, 0);
	public static final ColorData GREENYELLOW = new ColorData(173, 255, 47);
	public static final ColorData HONEYDEW = new ColorData(240, 255, 240);
	public static final ColorData HOTPINK = new ColorData(255, 105, 180);
	public static final ColorData INDIANARED = new ColorData(205, 92, 92);
	public static final ColorData INDIGO = new ColorData(75, 0, 130);
	public static final ColorData INVORY = new ColorData(255, 255, 240);
	public static final ColorData KHAKI = new ColorData(240, 230, 140);
	public static final ColorData LAVENDER = new ColorData(230, 230, 250);
	public static final ColorData LAVENDERBLUSH = new ColorData(255, 240, 245);
	public static final ColorData LAWNGREEN = new ColorData(124, 252, 0);
	public static final ColorData LEMONCHIFFON = new ColorData(255, 250, 205);
	public static final ColorData LIGHTBLUE = new ColorData(173, 216, 230);
	public static final ColorData LIGHTCORAL = new ColorData(240, 128, 128);
	public static final ColorData LIGHTCYAN = new ColorData(224, 255, 255);
	public static final ColorData LIGHTGOLDENRODYELLOW = new ColorData(250, 250, 210);
	public static final ColorData LIGHTGRAY = new ColorData(211, 211, 211);
	public static final ColorData LIGHTGREEN = new ColorData(144, 238, 144);
	public static final ColorData LIGHTPINK = new ColorData(255, 182, 193);
	public static final ColorData LIGHTSALMON = new ColorData(255, 160, 122);
	public static final ColorData LIGHTSEAGREEN = new ColorData(32, 178, 170);
	public static final ColorData LIGHTSKYBLUE = new ColorData(135, 206, 250);
	public static final ColorData LIGHTSLATEGRAY = new ColorData(119, 136, 153);
	public static final ColorData LIGHTSTEELBLUE = new ColorData(176, 196, 222);
	public static final ColorData LIGHTYELLOW = new ColorData(255, 255, 224);
	public static final ColorData LIME = new ColorData(0, 255, 0);
	public static final ColorData LIMEGREEN = new ColorData(50, 205, 50);
	public static final ColorData LINEN = new ColorData(250, 240, 230);
	/**
	 * Same channel values as FUCHSIA, so the two are equal under equals and share one hash code.
	 */
	public static final ColorData MAGENTA = new ColorData(255, 0, 255);
	public static final ColorData MAROON = new ColorData(128, 0, 0);
	public static final ColorData MEDIUMAQUAMARINE = new ColorData(102, 205, 170);
	public static final ColorData MEDIUMBLUE = new ColorData(0, 0, 205);
	public static final ColorData MEDIUMORCHID = new ColorData(186, 85, 211);
	public static final ColorData MEDIUMPURPLE = new ColorData(147, 112, 219);
	public static final ColorData MEDIUMSEAGREEN = new ColorData(60, 179, 113);
	public static final ColorData MEDIUMSLATEBLUE = new ColorData(123, 104, 238);
	public static final ColorData MEDIUMSPRINGGREEN = new ColorData(0, 250, 154);
	public static final ColorData MEDIUMTORQUOISE = new ColorData(72, 209, 204);
	public static final ColorData MEDIUMVIOLETRED = new ColorData(199, 21, 133);
	public static final ColorData MIDNIGHTBLUE = new ColorData(25, 25, 112);
	public static final ColorData MINTCREAM = new ColorData(245, 255, 250);
	public static final ColorData MISTYROSE = new ColorData(255, 228, 225);
	public static final ColorData MOCCASIN = new ColorData(255, 228, 181);
	public static final ColorData NAVAJOWHITE = new ColorData(255, 222, 173);
	public static final ColorData NAVY = new ColorData(0, 0, 128);
	public static final ColorData OLDLACE = new ColorData(253, 245, 230);
	public static final ColorData OLIVE = new ColorData(128, 128, 0);
	public static final ColorData OLIVEDRAB = new ColorData(107, 142, 35);
	public static final ColorData ORANGE = new ColorData(255, 165, 0);
	public static final ColorData ORANGERED = new ColorData(255, 69, 0);
	public static final ColorData ORCHID = new ColorData(218, 112, 214);
	public static final ColorData PALEGOLDENROD = new ColorData(238, 232, 170);
	public static final ColorData PALEGREEN = new ColorData(152, 251, 152);
	public static final ColorData PALETURQUOISE = new ColorData(175, 238, 238);
	public static final ColorData PALEVIOLETRED = new ColorData(219, 112, 147);
	public static final ColorData PAPAYAWHIP = new ColorData(255, 239, 213);
	public static final ColorData PEACHPUFF = new ColorData(255, 218, 185);
	public static final ColorData PERU = new ColorData(205, 133, 63);
	public static final ColorData PINK = new ColorData(255, 192, 203);
	public static final ColorData PLUM = new ColorData(221, 160, 221);
	public static final ColorData POWDERBLUE = new ColorData(176, 224, 230);
	public static final ColorData PURPLE = new ColorData(128, 0, 128);
	public static final ColorData RED = new ColorData(255, 0, 0);
	public static final ColorData ROSYBROWN = new ColorData(188, 143, 143);
	public static final ColorData ROYALBLUE = new ColorData(65, 105, 225);
	public static final ColorData SADDLEBROWN = new ColorData(139, 69, 19);
	public static final ColorData SALMON = new ColorData(250, 128, 114);
	public static final ColorData SANDYBROWN = new ColorData(244, 164, 96);
	public static final ColorData SEAGREEN = new ColorData(46, 139, 87);
	public static final ColorData SEASHELL = new ColorData(255, 245, 238);
	public static final ColorData SIENNA = new ColorData(160, 82, 45);
	public static final ColorData SILVER = new ColorData(192, 192, 192);
	public static final ColorData SKYBLUE = new ColorData(135, 206, 235);
	public static final ColorData SLATEBLUE = new ColorData(106, 90, 205);
	public static final ColorData SLATEGREY = new ColorData(112, 128, 144);
	public static final ColorData SNOW = new ColorData(255, 250, 250);
	public static final ColorData SPRINGGREEN = new ColorData(0, 255, 127);
	public static final ColorData STEELBLUE = new ColorData(70, 130, 180);
	public static final ColorData TAN = new ColorData(210, 180, 140);
	public static final ColorData TEAL = new ColorData(0, 128, 128);
	public static final ColorData THISTLE = new ColorData(216, 191, 216);
	public static final ColorData TOMATO = new ColorData(255, 99, 71);
	public static final ColorData TURQUOISE = new ColorData(64, 224, 208);
	public static final ColorData VIOLET = new ColorData(238, 130, 238);
	public static final ColorData WHEAT = new ColorData(245, 222, 179);
	public static final ColorData WHITE = new ColorData(255, 255, 255);
	public static final ColorData WHITESMOKE = new ColorData(245, 245, 245);
	public static final ColorData YELLOW = new ColorData(255, 255, 0);
	public static final ColorData YELLOWGREEN = new ColorData(154, 205, 50);

	/** Alpha channel */
	private int m_alpha;
	/** Red component */
	private int m_red;
	/** Green component */
	private int m_green;
	/** Blue component */
	private int m_blue;
	
	/**
	 * Create a new Color object with empty values.
	 */
	public ColorData() {
		// Leaves all four int fields at Java's default of 0, giving a fully transparent black
		// color rather than an opaque one.
		super();
	}

	/**
	 * Create a new Color copy.
	 */
	public ColorData(ColorData cd) {
		// Copies the four channels through the getters into the new instance; since they are
		// primitives the copy shares no state with cd, and a null cd throws NullPointerException
		// at this first call.
		m_alpha = cd.getAlpha();
		m_red = cd.getRed();
		m_green = cd.getGreen();
		m_blue = cd.getBlue();
	}
	
	/**
	 * Create a new instance, alpha value is set to 255.
	 * 
	 * @param red
	 *            use a value in the range 0 to 255
	 * @param green
	 *            use a value in the range 0 to 255
	 * @param blue
	 *            use a value in the range 0 to 255
	 */
	public ColorData(int red, int green, int blue) {
		// Alpha is fixed at 255 (fully opaque), which is why the named constants built with this
		// constructor are all opaque.
		this.m_alpha = 0xFF;
		this.m_red = red;
		this.m_green = green;
		this.m_blue = blue;
	}

	/**
	 * Create a new instance.
	 * 
	 * @param alpha
	 *            use a value in the range 0 to 255
	 * @param red
	 *            use a value in the range 0 to 255
	 * @param green
	 *            use a value in the range 0 to 255
	 * @param blue
	 *            use a value in the range 0 to 255
	 */
	public ColorData(int alpha, int red, int green, int blue) {
		// No validation happens here: a value outside 0 to 255 is stored unchanged and later feeds
		// into hashCode's bit packing as is.
		this.m_alpha = alpha;
		this.m_red = red;
		this.m_green = green;
		this.m_blue = blue;
	}

	/**
	 * @return Alpha channel.
	 */
	public int getAlpha() {
		// Returns the stored value unchanged, so it is 0 for an instance made by the no-argument
		// constructor.
		return m_alpha;
	}

	/**
	 * @return Red component.
	 */
	public int getRed() {
		return m_red;
	}

	/**
	 * @return Green component.
	 */
	public int getGreen() {
		return m_green;
	}

	/**
	 * @return Blue component.
	 */
	public int getBlue() {
		return m_blue;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		// instanceof is false for null, so equals(null) falls through to return false without
		// throwing; a subclass instance can also match here if its four channels agree.
		if (o instanceof ColorData) {
			ColorData cd = (ColorData)o;
			// All four channels must match, so two colors with the same red, green and blue but a
			// different alpha are not equal, for example BLACK (alpha 255) and TRANSPARENT (alpha
			// 0).
			if (cd.getAlpha() == m_alpha &&
				cd.getRed() == m_red &&				
				cd.getGreen() == m_green &&
				cd.getBlue() == m_blue) {
				return true;
			}
		}
		// Reached for null, for objects that are not ColorData, and for ColorData with any channel
		// that differs.
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		// Packs the channels as ARGB into one int, one byte each, when every channel is within 0
		// to 255. For RED, alpha 255 shifted by 24 gives 0xFF000000 and red 255 shifted by 16
		// gives 0x00FF0000; green and blue are 0, so the sum is 0xFFFF0000, which is -65536 as a
		// signed int. Any opaque color therefore hashes to a negative number. With in-range
		// channels, distinct colors give distinct hash codes, and colors that are equal always
		// give the same one because both methods read the same four fields.
		return (m_alpha << 24) + (m_red << 16) + (m_green << 8) + m_blue;
	}
}
