package velsato.tools.PictureEdit;

/**
 * The class Color represents an aRGB color with alpha, red, green and blue value from 0 to 255.
 *
 */
public final class Color {
  /**
   * A collection of predefined color values. Use (colorname).equals(color) to compare them and
   * always copy color objects when manipulating them to avoid changes.
   */
  public final static Color TRANSPARENT = new Color (0, 0, 0, 0);
  /**
   * Every constant except TRANSPARENT is built with the three-argument constructor and so has
   * alpha 255. TRANSPARENT differs from BLACK only in alpha, and equals() tells them apart by that
   * alpha alone. The references are final but the fields are public, so assigning e.g. RED.red
   * changes the shared instance for every user; copy with new Color(RED) before changing
   * anything.
   */
  public final static Color ALICE_BLUE = new Color (240, 248, 255);
  public final static Color ANTIQUE_WHITE = new Color (250, 235, 215);
  public final static Color AQUA = new Color (0, 255, 255);
  public final static Color AQUAMARINE = new Color (127, 255, 212);
  public final static Color AZURE = new Color (240, 255, 255);
  public final static Color BEIGE = new Color (245, 245, 220);
  public final static Color BISQUE = new Color (255, 228, 196);
  public final static Color BLACK = new Color (0, 0, 0);
  public final static Color BLANCHED_ALMOND = new Color (255, 235, 205);
  public final static Color BLUE = new Color (0, 0, 255);
  public final static Color BLUE_VIOLET = new Color (138, 43, 226);
  public final static Color BROWN = new Color (165, 42, 42);
  public final static Color BURLYWOOD = new Color (222, 184, 135);
  public final static Color CADET_BLUE = new Color (95, 158, 160);
  public final static Color CHARTREUSE = new Color (127, 255, 0);
  public final static Color CHOCOLATE = new Color (210, 105, 30);
  public final static Color CORAL = new Color (255, 127, 80);
  public final static Color CORNFLOWER_BLUE = new Color (100, 149, 237);
  public final static Color CORNSILK = new Color (255, 248, 220);
  public final static Color CRIMSON = new Color (220, 20, 60);
  /**
   * CYAN holds the same values as AQUA, so CYAN.equals(AQUA) is true although they are distinct
   * objects.
   */
  public final static Color CYAN = new Color (0, 255, 255);
  public final static Color DARK_BLUE = new Color (0, 0, 139);
  public final static Color DARK_CYAN = new Color (0, 139, 139);
  public final static Color DARK_GOLDENROD = new Color (184, 134, 11);
  /**
   * DARK_GRAY (169) is lighter than GRAY (128).
   */
  public final static Color DARK_GRAY = new Color (169, 169, 169);
  public final static Color DARK_GREEN = new Color (0, 100, 0);
  public final static Color DARK_KHAKI = new Color (189, 183, 107);
  public final static Color DARK_MAGENTA = new Color (139, 0, 139);
  public final static Color DARK_OLIVE_GREEN = new Color (85, 107, 47);
  public final static Color DARK_ORANGE = new Color (255, 140, 0);
  public final static Color DARK_ORCHID = new Color (153, 50, 204);
  public final static Color DARK_RED = new Color (139, 0, 0);
  public final static Color DARK_SALMON = new Color (233, 150, 122);
  public final static Color DARK_SEA_GREEN = new Color (143, 188, 139);
  public final static Color DARK_SLATE_BLUE = new Color (72, 61, 139);
  public final static Color DARK_SLATE_GRAY = new Color (47, 79, 79);
  public final static Color DARK_TURQUOISE = new Color (0, 206, 209);
  public final static Color DARK_VIOLET = new Color (148, 0, 211);
  public final static Color DEEP_PINK = new Color (255, 20, 147);
  public final static Color DEEP_SKY_BLUE = new Color (0, 191, 255);
  public final static Color DIM_GRAY = new Color (105, 105, 105);
  public final static Color DODGER_BLUE = new Color (30, 144, 255);
  public final static Color FIREBRICK = new Color (178, 34, 34);
  public final static Color FLORAL_WHITE = new Color (255, 250, 240);
  public final static Color FOREST_GREEN = new Color (34, 139, 34);
  public final static Color FUCHSIA = new Color (255, 0, 255);
  public final static Color GAINSBORO = new Color (220, 220, 220);
  public final static Color GHOST_WHITE = new Color (248, 248, 255);
  public final static Color GOLD = new Color (255, 215, 0);
  public final static Color GOLDENROD = new Color (218, 165, 32);
  public final static Color GRAY = new Color (128, 128, 128);
  public final static Color GREEN = new Color (0, 128, 0);
  public final static Color GREEN_YELLOW = new Color (173, 255, 47);
  public final static Color HONEYDEW = new Color (240, 255, 240);
  public final static Color HOT_PINK = new Color (255, 105, 180);
  public final static Color INDIAN_RED = new Color (205, 92, 92);
  public final static Color INDIGO = new Color (75, 0, 130);
  public final static Color IVORY = new Color (255, 255, 240);
  public final static Color KHAKI = new Color (240, 230, 140);
  public final static Color LAVENDER = new Color (230, 230, 250);
  public final static Color LAVENDER_BLUSH = new Color (255, 240, 245);
  public final static Color LAWN_GREEN = new Color (124, 252, 0);
  public final static Color LEMON_CHIFFON = new Color (255, 250, 205);
  public final static Color LIGHT_BLUE = new Color (173, 216, 230);
  public final static Color LIGHT_CORAL = new Color (240, 128, 128);
  public final static Color LIGHT_CYAN = new Color (224, 255, 255);
  public final static Color LIGHT_GOLDENROD_YELLOW = new Color (250, 250, 210);
  public final static Color LIGHT_GRAY = new Color (211, 211, 211);
  public final static Color LIGHT_GREEN = new Color (144, 238, 144);
  public final static Color LIGHT_PINK = new Color (255, 182, 193);
  public final static Color LIGHT_SALMON = new Color (255, 160, 122);
  public final static Color LIGHT_SEA_GREEN = new Color (32, 178, 170);
  public final static Color LIGHT_SKY_BLUE = new Color (135, 206, 250);
  public final static Color LIGHT_SLATE_GRAY = new Color (119, 136, 153);
  public final static Color LIGHT_STEEL_BLUE = new Color (176, 196, 222);
  public final static Color LIGHT_YELLOW = new Color (255, 255, 224);
  public final static Color LIME = new Color (0, 255, 0);
  public final static Color LIME_GREEN = new Color (50, 205, 50);
  public final static Color LINEN = new Color (250, 240, 230);
  /**
   * MAGENTA holds the same values as FUCHSIA, so the two compare equal.
   */
  public final static Color MAGENTA = new Color (255, 0, 255);
  public final static Color MAROON = new Color (128, 0, 0);
  public final static Color MEDIUM_AQUAMARINE = new Color (102, 205, 170);
  public final static Color MEDIUM_BLUE = new Color (0, 0, 205);
  public final static Color MEDIUM_ORCHID = new Color (186, 85, 211);
  public final static Color MEDIUM_PURPLE = new Color (147, 112, 219);
  public final static Color MEDIUM_SEA_GREEN = new Color (60, 179, 113);
  public final static Color MEDIUM_SLATE_BLUE = new Color (123, 104, 238);
  public final static Color MEDIUM_SPRING_GREEN = new Color (0, 250, 154);
  public final static Color MEDIUM_TURQUOISE = new Color (72, 209, 204);
  public final static Color MEDIUM_VIOLET_RED = new Color (199, 21, 133);
  public final static Color MIDNIGHT_BLUE = new Color (25, 25, 112);
  public final static Color MINT_CREAM = new Color (245, 255, 250);
  public final static Color MISTY_ROSE = new Color (255, 228, 225);
  public final static Color MOCCASIN = new Color (255, 228, 181);
  public final static Color NAVAJO_WHITE = new Color (255, 222, 173);
  public final static Color NAVY = new Color (0, 0, 128);
  public final static Color OLD_LACE = new Color (253, 245, 230);
  public final static Color OLIVE = new Color (128, 128, 0);
  public final static Color OLIVE_DRAB = new Color (107, 142, 35);
  public final static Color ORANGE = new Color (255, 165, 0);
  public final static Color ORANGE_RED = new Color (255, 69, 0);
  public final static Color ORCHID = new Color (218, 112, 214);
  public final static Color PALE_GOLDENROD = new Color (238, 232, 170);
  public final static Color PALE_GREEN = new Color (152, 251, 152);
  public final static Color PALE_TURQUOISE = new Color (175, 238, 238);
  public final static Color PALE_VIOLET_RED = new Color (219, 112, 147);
  public final static Color PAPAYA_WHIP = new Color (255, 239, 213);
  public final static Color PEACH_PUFF = new Color (255, 218, 185);
  public final static Color PERU = new Color (205, 133, 63);
  public final static Color PINK = new Color (255, 192, 203);
  public final static Color PLUM = new Color (221, 160, 221);
  public final static Color POWDER_BLUE = new Color (176, 224, 230);
  public final static Color PURPLE = new Color (128, 0, 128);
  public final static Color RED = new Color (255, 0, 0);
  public final static Color ROSY_BROWN = new Color (188, 143, 143);
  public final static Color ROYAL_BLUE = new Color (65, 105, 225);
  public final static Color SADDLE_BROWN = new Color (139, 69, 19);
  public final static Color SALMON = new Color (250, 128, 114);
  public final static Color SANDY_BROWN = new Color (244, 164, 96);
  public final static Color SEA_GREEN = new Color (46, 139, 87);
  public final static Color SEASHELL = new Color (255, 245, 238);
  public final static Color SIENNA = new Color (160, 82, 45);
  public final static Color SILVER = new Color (192, 192, 192);
  public final static Color SKY_BLUE = new Color (135, 206, 235);
  public final static Color SLATE_BLUE = new Color (106, 90, 205);
  public final static Color SLATE_GRAY = new Color (112, 128, 144);
  public final static Color SNOW = new Color (255, 250, 250);
  public final static Color SPRING_GREEN = new Color (0, 255, 127);
  public final static Color STEEL_BLUE = new Color (70, 130, 180);
  public final static Color TAN = new Color (210, 180, 140);
  public final static Color TEAL = new Color (0, 128, 128);
  public final static Color THISTLE = new Color (216, 191, 216);
  public final static Color TOMATO = new Color (255, 99, 71);
  public final static Color TURQUOISE = new Color (64, 224, 208);
  public final static Color VIOLET = new Color (238, 130, 238);
  public final static Color WHEAT = new Color (245, 222, 179);
  public final static Color WHITE = new Color (255, 255, 255);
  public final static Color WHITE_SMOKE = new Color (245, 245, 245);
  public final static Color YELLOW = new Color (255, 255, 0);
  public final static Color YELLOW_GREEN = new Color (154, 205, 50);

  /**
   * No constructor checks or clamps these fields, so values outside 0..255 are stored as given.
   * Changing a color after it has been used as a hash key leaves it in the wrong bucket, because
   * hashCode reads these fields.
   */
  public int alpha;
  public int red;
  public int green;
  public int blue;
  
  /**
   * Creates a new Color instance with all components set to 0.
   */
  public Color () {
  }
 
  /**
   * Creates a new Color instance that uses the same color as the source color.
   * @param color the source color to copy.
   */
  public Color (final Color color) {
    // color must not be null: reading color.alpha throws NullPointerException. All four fields are
    // ints, so later changes to the source do not reach the copy.
    this.alpha = color.alpha;
    this.red = color.red;
    this.green = color.green;
    this.blue = color.blue;
  }
 
  /**
   * Creates a new Color instance with alpha = 255 from rgb components.
   * @param red red value
   * @param green green value
   * @param blue blue value
   */
  public Color(int red, int green, int blue) {
    // Alpha 0xFF is fully opaque. The no-argument constructor instead leaves alpha at 0.
    this.alpha = 0xFF;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  /**
   * Creates a new Color instance with full argb components.
   * @param alpha alpha value
   * @param red red value
   * @param green green value
   * @param blue blue value
   */
  private Color (int alpha, int red, int green, int blue) {
    // Private, so from outside this class a non-opaque color is only possible by creating one and
    // then assigning the public alpha field.
    this.alpha = alpha;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  /**
   * Determines whether the color object is equal to another object.
   */
  @Override
  public final boolean equals(final Object object) {
    // instanceof is false for null, so equals(null) returns false without an exception. The &&
    // short-circuit means the cast only runs after the instanceof test succeeds.
    Color color; 
    if(object instanceof Color && (color = (Color) object).alpha == alpha && color.red == red && color.green == green && color.blue == blue)
      return true;
    else
      return false;
  }

  /**
   * Returns a hash code for this Color.
   */
  @Override
  public final int hashCode() {
    // Reads the same four fields as equals(), so two equal colors always give the same hash code.
    return (alpha << 24) + (red << 16) + (green << 8) + blue;
  }
}
