package velsato.tools.MelodyEdit;

/**
 * Container for a color definition.
 */
public final class Color2  {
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
	public Color2 () {
		super ();
	}

	/**
	 * Copies all four channels. A null source throws.
	 */
	public Color2 (Color2 source) {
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
	private Color2 (int aAlpha, int aRed, int aGreen, int aBlue) {
		super ();
		alpha = aAlpha;
		red = aRed;
		green = aGreen;
		blue = aBlue;
	}

	/**
	 * Alpha is fixed at 255, so every named color except TRANSPARENT is fully opaque.
	 */
	public Color2 (int aRed, int aGreen, int aBlue) {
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
		if (value instanceof Color2) {
			Color2 c = (Color2) value;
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
	public final static Color2 TRANSPARENT = new Color2 (0, 0, 0, 0);
	public final static Color2 ALICE_BLUE = new Color2 (0xf0, 0xf8, 0xff);
	public final static Color2 ANTIQUE_WHITE = new Color2 (0xfa, 0xeb, 0xd7);
	/**
	 * AQUA and CYAN hold the same channels, so they compare equal and hash alike. The same goes
	 * for FUCHSIA and MAGENTA.
	 */
	public final static Color2 AQUA = new Color2 (0x00, 0xff, 0xff);
	public final static Color2 AQUAMARINE = new Color2 (0x7f, 0xff, 0xd4);
	public final static Color2 AZURE = new Color2 (0xf0, 0xff, 0xff);
	public final static Color2 BEIGE = new Color2 (0xf5, 0xf5, 0xdc);
	public final static Color2 BISQUE = new Color2 (0xff, 0xe4, 0xc4);
	public final static Color2 BLACK = new Color2 (0x00, 0x00, 0x00);
	public final static Color2 BLANCHED_ALMOND = new Color2 (0xff, 0xeb, 0xcd);
	public final static Color2 BLUE = new Color2 (0x00, 0x00, 0xff);
	public final static Color2 BLUE_VIOLET = new Color2 (0x8a, 0x2b, 0xe2);
	public final static Color2 BROWN = new Color2 (0xa5, 0x2a, 0x2a);
	public final static Color2 BURLYWOOD = new Color2 (0xde, 0xb8, 0x87);
	public final static Color2 CADET_BLUE = new Color2 (0x5f, 0x9e, 0xa0);
	public final static Color2 CHARTREUSE = new Color2 (0x7f, 0xff, 0x00);
	public final static Color2 CHOCOLATE = new Color2 (0xd2, 0x69, 0x1e);
	public final static Color2 CORAL = new Color2 (0xff, 0x7f, 0x50);
	public final static Color2 CORNFLOWER_BLUE = new Color2 (0x64, 0x95, 0xed);
	public final static Color2 CORNSILK = new Color2 (0xff, 0xf8, 0xdc);
	public final static Color2 CRIMSON = new Color2 (0xdc, 0x14, 0x3c);
	public final static Color2 CYAN = new Color2 (0x00, 0xff, 0xff);
	public final static Color2 DARK_BLUE = new Color2 (0x00, 0x00, 0x8b);
	public final static Color2 DARK_CYAN = new Color2 (0x00, 0x8b, 0x8b);
	public final static Color2 DARK_GOLDENROD = new Color2 (0xb8, 0x86, 0x0b);
	public final static Color2 DARK_GRAY = new Color2 (0xa9, 0xa9, 0xa9);
	public final static Color2 DARK_GREEN = new Color2 (0x00, 0x64, 0x00);
	public final static Color2 DARK_KHAKI = new Color2 (0xbd, 0xb7, 0x6b);
	public final static Color2 DARK_MAGENTA = new Color2 (0x8b, 0x00, 0x8b);
	public final static Color2 DARK_OLIVE_GREEN = new Color2 (0x55, 0x6b, 0x2f);
	public final static Color2 DARK_ORANGE = new Color2 (0xff, 0x8c, 0x00);
	public final static Color2 DARK_ORCHID = new Color2 (0x99, 0x32, 0xcc);
	public final static Color2 DARK_RED = new Color2 (0x8b, 0x00, 0x00);
	public final static Color2 DARK_SALMON = new Color2 (0xe9, 0x96, 0x7a);
	public final static Color2 DARK_SEA_GREEN = new Color2 (0x8f, 0xbc, 0x8b);
	public final static Color2 DARK_SLATE_BLUE = new Color2 (0x48, 0x3d, 0x8b);
	public final static Color2 DARK_SLATE_GRAY = new Color2 (0x2f, 0x4f, 0x4f);
	public final static Color2 DARK_TURQUOISE = new Color2 (0x00, 0xce, 0xd1);
	public final static Color2 DARK_VIOLET = new Color2 (0x94, 0x00, 0xd3);
	public final static Color2 DEEP_PINK = new Color2 (0xff, 0x14, 0x93);
	public final static Color2 DEEP_SKY_BLUE = new Color2 (0x00, 0xbf, 0xff);
	public final static Color2 DIM_GRAY = new Color2 (0x69, 0x69, 0x69);
	public final static Color2 DODGER_BLUE = new Color2 (0x1e, 0x90, 0xff);
	public final static Color2 FIREBRICK = new Color2 (0xb2, 0x22, 0x22);
	public final static Color2 FLORAL_WHITE = new Color2 (0xff, 0xfa, 0xf0);
	public final static Color2 FOREST_GREEN = new Color2 (0x22, 0x8b, 0x22);
	public final static Color2 FUCHSIA = new Color2 (0xff, 0x00, 0xff);
	public final static Color2 GAINSBORO = new Color2 (0xdc, 0xdc, 0xdc);
	public final static Color2 GHOST_WHITE = new Color2 (0xf8, 0xf8, 0xff);
	public final static Color2 GOLD = new Color2 (0xff, 0xd7, 0x00);
	public final static Color2 GOLDENROD = new Color2 (0xda, 0xa5, 0x20);
	public final static Color2 GRAY = new Color2 (0x80, 0x80, 0x80);
	public final static Color2 GREEN = new Color2 (0x00, 0x80, 0x00);
	public final static Color2 GREEN_YELLOW = new Color2 (0xad, 0xff, 0x2f);
	public final static Color2 HONEYDEW = new Color2 (0xf0, 0xff, 0xf0);
	public final static Color2 HOT_PINK = new Color2 (0xff, 0x69, 0xb4);
	public final static Color2 INDIAN_RED = new Color2 (0xcd, 0x5c, 0x5c);
	public final static Color2 INDIGO = new Color2 (0x4b, 0x00, 0x82);
	public final static Color2 IVORY = new Color2 (0xff, 0xff, 0xf0);
	public final static Color2 KHAKI = new Color2 (0xf0, 0xe6, 0x8c);
	public final static Color2 LAVENDER = new Color2 (0xe6, 0xe6, 0xfa);
	public final static Color2 LAVENDER_BLUSH = new Color2 (0xff, 0xf0, 0xf5);
	public final static Color2 LAWN_GREEN = new Color2 (0x7c, 0xfc, 0x00);
	public final static Color2 LEMON_CHIFFON = new Color2 (0xff, 0xfa, 0xcd);
	public final static Color2 LIGHT_BLUE = new Color2 (0xad, 0xd8, 0xe6);
	public final static Color2 LIGHT_CORAL = new Color2 (0xf0, 0x80, 0x80);
	public final static Color2 LIGHT_CYAN = new Color2 (0xe0, 0xff, 0xff);
	public final static Color2 LIGHT_GOLDENROD_YELLOW = new Color2 (0xfa, 0xfa, 0xd2);
	public final static Color2 LIGHT_GRAY = new Color2 (0xd3, 0xd3, 0xd3);
	public final static Color2 LIGHT_GREEN = new Color2 (0x90, 0xee, 0x90);
	public final static Color2 LIGHT_PINK = new Color2 (0xff, 0xb6, 0xc1);
	public final static Color2 LIGHT_SALMON = new Color2 (0xff, 0xa0, 0x7a);
	public final static Color2 LIGHT_SEA_GREEN = new Color2 (0x20, 0xb2, 0xaa);
	public final static Color2 LIGHT_SKY_BLUE = new Color2 (0x87, 0xce, 0xfa);
	public final static Color2 LIGHT_SLATE_GRAY = new Color2 (0x77, 0x88, 0x99);
	public final static Color2 LIGHT_STEEL_BLUE = new Color2 (0xb0, 0xc4, 0xde);
	public final static Color2 LIGHT_YELLOW = new Color2 (0xff, 0xff, 0xe0);
	public final static Color2 LIME = new Color2 (0x00, 0xff, 0x00);
	public final static Color2 LIME_GREEN = new Color2 (0x32, 0xcd, 0x32);
	public final static Color2 LINEN = new Color2 (0xfa, 0xf0, 0xe6);
	public final static Color2 MAGENTA = new Color2 (0xff, 0x00, 0xff);
	public final static Color2 MAROON = new Color2 (0x80, 0x00, 0x00);
	public final static Color2 MEDIUM_AQUAMARINE = new Color2 (0x66, 0xcd, 0xaa);
	public final static Color2 MEDIUM_BLUE = new Color2 (0x00, 0x00, 0xcd);
	public final static Color2 MEDIUM_ORCHID = new Color2 (0xba, 0x55, 0xd3);
	public final static Color2 MEDIUM_PURPLE = new Color2 (0x93, 0x70, 0xdb);
	public final static Color2 MEDIUM_SEA_GREEN = new Color2 (0x3c, 0xb3, 0x71);
	public final static Color2 MEDIUM_SLATE_BLUE = new Color2 (0x7b, 0x68, 0xee);
	public final static Color2 MEDIUM_SPRING_GREEN = new Color2 (0x00, 0xfa, 0x9a);
	public final static Color2 MEDIUM_TURQUOISE = new Color2 (0x48, 0xd1, 0xcc);
	public final static Color2 MEDIUM_VIOLET_RED = new Color2 (0xc7, 0x15, 0x85);
	public final static Color2 MIDNIGHT_BLUE = new Color2 (0x19, 0x19, 0x70);
	public final static Color2 MINT_CREAM = new Color2 (0xf5, 0xff, 0xfa);
	public final static Color2 MISTY_ROSE = new Color2 (0xff, 0xe4, 0xe1);
	public final static Color2 MOCCASIN = new Color2 (0xff, 0xe4, 0xb5);
	public final static Color2 NAVAJO_WHITE = new Color2 (0xff, 0xde, 0xad);
	public final static Color2 NAVY = new Color2 (0x00, 0x00, 0x80);
	public final static Color2 OLD_LACE = new Color2 (0xfd, 0xf5, 0xe6);
	public final static Color2 OLIVE = new Color2 (0x80, 0x80, 0x00);
	public final static Color2 OLIVE_DRAB = new Color2 (0x6b, 0x8e, 0x23);
	public final static Color2 ORANGE = new Color2 (0xff, 0xa5, 0x00);
	public final static Color2 ORANGE_RED = new Color2 (0xff, 0x45, 0x00);
	public final static Color2 ORCHID = new Color2 (0xda, 0x70, 0xd6);
	public final static Color2 PALE_GOLDENROD = new Color2 (0xee, 0xe8, 0xaa);
	public final static Color2 PALE_GREEN = new Color2 (0x98, 0xfb, 0x98);
	public final static Color2 PALE_TURQUOISE = new Color2 (0xaf, 0xee, 0xee);
	public final static Color2 PALE_VIOLET_RED = new Color2 (0xdb, 0x70, 0x93);
	public final static Color2 PAPAYA_WHIP = new Color2 (0xff, 0xef, 0xd5);
	public final static Color2 PEACH_PUFF = new Color2 (0xff, 0xda, 0xb9);
	public final static Color2 PERU = new Color2 (0xcd, 0x85, 0x3f);
	public final static Color2 PINK = new Color2 (0xff, 0xc0, 0xcb);
	public final static Color2 PLUM = new Color2 (0xdd, 0xa0, 0xdd);
	public final static Color2 POWDER_BLUE = new Color2 (0xb0, 0xe0, 0xe6);
	public final static Color2 PURPLE = new Color2 (0x80, 0x00, 0x80);
	public final static Color2 RED = new Color2 (0xff, 0x00, 0x00);
	public final static Color2 ROSY_BROWN = new Color2 (0xbc, 0x8f, 0x8f);
	public final static Color2 ROYAL_BLUE = new Color2 (0x41, 0x69, 0xe1);
	public final static Color2 SADDLE_BROWN = new Color2 (0x8b, 0x45, 0x13);
	public final static Color2 SALMON = new Color2 (0xfa, 0x80, 0x72);
	public final static Color2 SANDY_BROWN = new Color2 (0xf4, 0xa4, 0x60);
	public final static Color2 SEA_GREEN = new Color2 (0x2e, 0x8b, 0x57);
	public final static Color2 SEASHELL = new Color2 (0xff, 0xf5, 0xee);
	public final static Color2 SIENNA = new Color2 (0xa0, 0x52, 0x2d);
	public final static Color2 SILVER = new Color2 (0xc0, 0xc0, 0xc0);
	public final static Color2 SKY_BLUE = new Color2 (0x87, 0xce, 0xeb);
	public final static Color2 SLATE_BLUE = new Color2 (0x6a, 0x5a, 0xcd);
	public final static Color2 SLATE_GRAY = new Color2 (0x70, 0x80, 0x90);
	public final static Color2 SNOW = new Color2 (0xff, 0xfa, 0xfa);
	public final static Color2 SPRING_GREEN = new Color2 (0x00, 0xff, 0x7f);
	public final static Color2 STEEL_BLUE = new Color2 (0x46, 0x82, 0xb4);
	public final static Color2 TAN = new Color2 (0xd2, 0xb4, 0x8c);
	public final static Color2 TEAL = new Color2 (0x00, 0x80, 0x80);
	public final static Color2 THISTLE = new Color2 (0xd8, 0xbf, 0xd8);
	public final static Color2 TOMATO = new Color2 (0xff, 0x63, 0x47);
	public final static Color2 TURQUOISE = new Color2 (0x40, 0xe0, 0xd0);
	public final static Color2 VIOLET = new Color2 (0xee, 0x82, 0xee);
	public final static Color2 WHEAT = new Color2 (0xf5, 0xde, 0xb3);
	public final static Color2 WHITE = new Color2 (0xff, 0xff, 0xff);
	public final static Color2 WHITE_SMOKE = new Color2 (0xf5, 0xf5, 0xf5);
	public final static Color2 YELLOW = new Color2 (0xff, 0xff, 0x00);
	public final static Color2 YELLOW_GREEN = new Color2 (0x9a, 0xcd, 0x32);
}
