package velsato.tools.MelodyEdit;

/**
 * Container for a color definition.
 */
public final class Color  {
	/**
	 * Channels are plain ints with no range check. The constants keep them in 0..255.
	 */
	public int alpha;
	public int red;
	public int green;
	public int blue;

	/**
	 * All channels are zero, the same as TRANSPARENT.
	 */
	public Color () {
		super ();
	}

	/**
	 * Copies all four channels. A null source throws.
	 */
	public Color (Color source) {
		super ();
		alpha = source.alpha;
		red = source.red;
		green = source.green;
		blue = source.blue;
	}

	/**
	 * Private and takes alpha first. Only TRANSPARENT uses it; the public three-argument form
	 * always makes an opaque color.
	 */
	private Color (int aAlpha, int aRed, int aGreen, int aBlue) {
		super ();
		alpha = aAlpha;
		red = aRed;
		green = aGreen;
		blue = aBlue;
	}

	/**
	 * Alpha is fixed at 255, so every named color except TRANSPARENT is fully opaque.
	 */
	public Color (int aRed, int aGreen, int aBlue) {
		super ();
		alpha = 255;
		red = aRed;
		green = aGreen;
		blue = aBlue;
	}

	@Override
	public final boolean equals (Object value) {
		// Compares all four channels, so TRANSPARENT never equals BLACK. A null argument fails
		// instanceof and returns false.
		if (value instanceof Color) {
			Color c = (Color) value;
			if (c.alpha == alpha && 
				c.red == red &&
				c.green == green &&
				c.blue == blue)
				return true;
		}
		return false;
	}

	@Override
	public final int hashCode () {
		// Packs the channels as ARGB. Example: RED (alpha 255) gives 0xFFFF0000, which is negative
		// as an int. Values outside 0..255 spill into neighboring channels and can collide, but
		// equal colors always hash alike.
		return (alpha << 0x18) + (red << 0x10) + (green << 0x08) + blue;
	}
	
	/**
	 * The constants are shared instances with public, mutable fields. Changing a channel of one
	 * changes it for every user, so copy it with the copy constructor before editing.
	 */
	public final static Color TRANSPARENT = new Color (0, 0, 0, 0);
	public final static Color ALICE_BLUE = new Color (0xf0, 0xf8, 0xff);
	public final static Color ANTIQUE_WHITE = new Color (0xfa, 0xeb, 0xd7);
	/**
	 * AQUA and CYAN hold the same channels, so they compare equal and hash alike. The same goes
	 * for FUCHSIA and MAGENTA.
	 */
	public final static Color AQUA = new Color (0x00, 0xff, 0xff);
	public final static Color AQUAMARINE = new Color (0x7f, 0xff, 0xd4);
	public final static Color AZURE = new Color (0xf0, 0xff, 0xff);
	public final static Color BEIGE = new Color (0xf5, 0xf5, 0xdc);
	public final static Color BISQUE = new Color (0xff, 0xe4, 0xc4);
	public final static Color BLACK = new Color (0x00, 0x00, 0x00);
	public final static Color BLANCHED_ALMOND = new Color (0xff, 0xeb, 0xcd);
	public final static Color BLUE = new Color (0x00, 0x00, 0xff);
	public final static Color BLUE_VIOLET = new Color (0x8a, 0x2b, 0xe2);
	public final static Color BROWN = new Color (0xa5, 0x2a, 0x2a);
	public final static Color BURLYWOOD = new Color (0xde, 0xb8, 0x87);
	public final static Color CADET_BLUE = new Color (0x5f, 0x9e, 0xa0);
	public final static Color CHARTREUSE = new Color (0x7f, 0xff, 0x00);
	public final static Color CHOCOLATE = new Color (0xd2, 0x69, 0x1e);
	public final static Color CORAL = new Color (0xff, 0x7f, 0x50);
	public final static Color CORNFLOWER_BLUE = new Color (0x64, 0x95, 0xed);
	public final static Color CORNSILK = new Color (0xff, 0xf8, 0xdc);
	public final static Color CRIMSON = new Color (0xdc, 0x14, 0x3c);
	public final static Color CYAN = new Color (0x00, 0xff, 0xff);
	public final static Color DARK_BLUE = new Color (0x00, 0x00, 0x8b);
	public final static Color DARK_CYAN = new Color (0x00, 0x8b, 0x8b);
	public final static Color DARK_GOLDENROD = new Color (0xb8, 0x86, 0x0b);
	public final static Color DARK_GRAY = new Color (0xa9, 0xa9, 0xa9);
	public final static Color DARK_GREEN = new Color (0x00, 0x64, 0x00);
	public final static Color DARK_KHAKI = new Color (0xbd, 0xb7, 0x6b);
	public final static Color DARK_MAGENTA = new Color (0x8b, 0x00, 0x8b);
	public final static Color DARK_OLIVE_GREEN = new Color (0x55, 0x6b, 0x2f);
	public final static Color DARK_ORANGE = new Color (0xff, 0x8c, 0x00);
	public final static Color DARK_ORCHID = new Color (0x99, 0x32, 0xcc);
	public final static Color DARK_RED = new Color (0x8b, 0x00, 0x00);
	public final static Color DARK_SALMON = new Color (0xe9, 0x96, 0x7a);
	public final static Color DARK_SEA_GREEN = new Color (0x8f, 0xbc, 0x8b);
	public final static Color DARK_SLATE_BLUE = new Color (0x48, 0x3d, 0x8b);
	public final static Color DARK_SLATE_GRAY = new Color (0x2f, 0x4f, 0x4f);
	public final static Color DARK_TURQUOISE = new Color (0x00, 0xce, 0xd1);
	public final static Color DARK_VIOLET = new Color (0x94, 0x00, 0xd3);
	public final static Color DEEP_PINK = new Color (0xff, 0x14, 0x93);
	public final static Color DEEP_SKY_BLUE = new Color (0x00, 0xbf, 0xff);
	public final static Color DIM_GRAY = new Color (0x69, 0x69, 0x69);
	public final static Color DODGER_BLUE = new Color (0x1e, 0x90, 0xff);
	public final static Color FIREBRICK = new Color (0xb2, 0x22, 0x22);
	public final static Color FLORAL_WHITE = new Color (0xff, 0xfa, 0xf0);
	public final static Color FOREST_GREEN = new Color (0x22, 0x8b, 0x22);
	public final static Color FUCHSIA = new Color (0xff, 0x00, 0xff);
	public final static Color GAINSBORO = new Color (0xdc, 0xdc, 0xdc);
	public final static Color GHOST_WHITE = new Color (0xf8, 0xf8, 0xff);
	public final static Color GOLD = new Color (0xff, 0xd7, 0x00);
	public final static Color GOLDENROD = new Color (0xda, 0xa5, 0x20);
	public final static Color GRAY = new Color (0x80, 0x80, 0x80);
	public final static Color GREEN = new Color (0x00, 0x80, 0x00);
	public final static Color GREEN_YELLOW = new Color (0xad, 0xff, 0x2f);
	public final static Color HONEYDEW = new Color (0xf0, 0xff, 0xf0);
	public final static Color HOT_PINK = new Color (0xff, 0x69, 0xb4);
	public final static Color INDIAN_RED = new Color (0xcd, 0x5c, 0x5c);
	public final static Color INDIGO = new Color (0x4b, 0x00, 0x82);
	public final static Color IVORY = new Color (0xff, 0xff, 0xf0);
	public final static Color KHAKI = new Color (0xf0, 0xe6, 0x8c);
	public final static Color LAVENDER = new Color (0xe6, 0xe6, 0xfa);
	public final static Color LAVENDER_BLUSH = new Color (0xff, 0xf0, 0xf5);
	public final static Color LAWN_GREEN = new Color (0x7c, 0xfc, 0x00);
	public final static Color LEMON_CHIFFON = new Color (0xff, 0xfa, 0xcd);
	public final static Color LIGHT_BLUE = new Color (0xad, 0xd8, 0xe6);
	public final static Color LIGHT_CORAL = new Color (0xf0, 0x80, 0x80);
	public final static Color LIGHT_CYAN = new Color (0xe0, 0xff, 0xff);
	public final static Color LIGHT_GOLDENROD_YELLOW = new Color (0xfa, 0xfa, 0xd2);
	public final static Color LIGHT_GRAY = new Color (0xd3, 0xd3, 0xd3);
	public final static Color LIGHT_GREEN = new Color (0x90, 0xee, 0x90);
	public final static Color LIGHT_PINK = new Color (0xff, 0xb6, 0xc1);
	public final static Color LIGHT_SALMON = new Color (0xff, 0xa0, 0x7a);
	public final static Color LIGHT_SEA_GREEN = new Color (0x20, 0xb2, 0xaa);
	public final static Color LIGHT_SKY_BLUE = new Color (0x87, 0xce, 0xfa);
	public final static Color LIGHT_SLATE_GRAY = new Color (0x77, 0x88, 0x99);
	public final static Color LIGHT_STEEL_BLUE = new Color (0xb0, 0xc4, 0xde);
	public final static Color LIGHT_YELLOW = new Color (0xff, 0xff, 0xe0);
	public final static Color LIME = new Color (0x00, 0xff, 0x00);
	public final static Color LIME_GREEN = new Color (0x32, 0xcd, 0x32);
	public final static Color LINEN = new Color (0xfa, 0xf0, 0xe6);
	public final static Color MAGENTA = new Color (0xff, 0x00, 0xff);
	public final static Color MAROON = new Color (0x80, 0x00, 0x00);
	public final static Color MEDIUM_AQUAMARINE = new Color (0x66, 0xcd, 0xaa);
	public final static Color MEDIUM_BLUE = new Color (0x00, 0x00, 0xcd);
	public final static Color MEDIUM_ORCHID = new Color (0xba, 0x55, 0xd3);
	public final static Color MEDIUM_PURPLE = new Color (0x93, 0x70, 0xdb);
	public final static Color MEDIUM_SEA_GREEN = new Color (0x3c, 0xb3, 0x71);
	public final static Color MEDIUM_SLATE_BLUE = new Color (0x7b, 0x68, 0xee);
	public final static Color MEDIUM_SPRING_GREEN = new Color (0x00, 0xfa, 0x9a);
	public final static Color MEDIUM_TURQUOISE = new Color (0x48, 0xd1, 0xcc);
	public final static Color MEDIUM_VIOLET_RED = new Color (0xc7, 0x15, 0x85);
	public final static Color MIDNIGHT_BLUE = new Color (0x19, 0x19, 0x70);
	public final static Color MINT_CREAM = new Color (0xf5, 0xff, 0xfa);
	public final static Color MISTY_ROSE = new Color (0xff, 0xe4, 0xe1);
	public final static Color MOCCASIN = new Color (0xff, 0xe4, 0xb5);
	public final static Color NAVAJO_WHITE = new Color (0xff, 0xde, 0xad);
	public final static Color NAVY = new Color (0x00, 0x00, 0x80);
	public final static Color OLD_LACE = new Color (0xfd, 0xf5, 0xe6);
	public final static Color OLIVE = new Color (0x80, 0x80, 0x00);
	public final static Color OLIVE_DRAB = new Color (0x6b, 0x8e, 0x23);
	public final static Color ORANGE = new Color (0xff, 0xa5, 0x00);
	public final static Color ORANGE_RED = new Color (0xff, 0x45, 0x00);
	public final static Color ORCHID = new Color (0xda, 0x70, 0xd6);
	public final static Color PALE_GOLDENROD = new Color (0xee, 0xe8, 0xaa);
	public final static Color PALE_GREEN = new Color (0x98, 0xfb, 0x98);
	public final static Color PALE_TURQUOISE = new Color (0xaf, 0xee, 0xee);
	public final static Color PALE_VIOLET_RED = new Color (0xdb, 0x70, 0x93);
	public final static Color PAPAYA_WHIP = new Color (0xff, 0xef, 0xd5);
	public final static Color PEACH_PUFF = new Color (0xff, 0xda, 0xb9);
	public final static Color PERU = new Color (0xcd, 0x85, 0x3f);
	public final static Color PINK = new Color (0xff, 0xc0, 0xcb);
	public final static Color PLUM = new Color (0xdd, 0xa0, 0xdd);
	public final static Color POWDER_BLUE = new Color (0xb0, 0xe0, 0xe6);
	public final static Color PURPLE = new Color (0x80, 0x00, 0x80);
	public final static Color RED = new Color (0xff, 0x00, 0x00);
	public final static Color ROSY_BROWN = new Color (0xbc, 0x8f, 0x8f);
	public final static Color ROYAL_BLUE = new Color (0x41, 0x69, 0xe1);
	public final static Color SADDLE_BROWN = new Color (0x8b, 0x45, 0x13);
	public final static Color SALMON = new Color (0xfa, 0x80, 0x72);
	public final static Color SANDY_BROWN = new Color (0xf4, 0xa4, 0x60);
	public final static Color SEA_GREEN = new Color (0x2e, 0x8b, 0x57);
	public final static Color SEASHELL = new Color (0xff, 0xf5, 0xee);
	public final static Color SIENNA = new Color (0xa0, 0x52, 0x2d);
	public final static Color SILVER = new Color (0xc0, 0xc0, 0xc0);
	public final static Color SKY_BLUE = new Color (0x87, 0xce, 0xeb);
	public final static Color SLATE_BLUE = new Color (0x6a, 0x5a, 0xcd);
	public final static Color SLATE_GRAY = new Color (0x70, 0x80, 0x90);
	public final static Color SNOW = new Color (0xff, 0xfa, 0xfa);
	public final static Color SPRING_GREEN = new Color (0x00, 0xff, 0x7f);
	public final static Color STEEL_BLUE = new Color (0x46, 0x82, 0xb4);
	public final static Color TAN = new Color (0xd2, 0xb4, 0x8c);
	public final static Color TEAL = new Color (0x00, 0x80, 0x80);
	public final static Color THISTLE = new Color (0xd8, 0xbf, 0xd8);
	public final static Color TOMATO = new Color (0xff, 0x63, 0x47);
	public final static Color TURQUOISE = new Color (0x40, 0xe0, 0xd0);
	public final static Color VIOLET = new Color (0xee, 0x82, 0xee);
	public final static Color WHEAT = new Color (0xf5, 0xde, 0xb3);
	public final static Color WHITE = new Color (0xff, 0xff, 0xff);
	public final static Color WHITE_SMOKE = new Color (0xf5, 0xf5, 0xf5);
	public final static Color YELLOW = new Color (0xff, 0xff, 0x00);
	public final static Color YELLOW_GREEN = new Color (0x9a, 0xcd, 0x32);
}
