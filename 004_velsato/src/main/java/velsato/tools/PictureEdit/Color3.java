package velsato.tools.PictureEdit;

/**
 * The class Color3 represents an aRGB color with alpha, red, green and blue value from 0 to 255.
 *
 */
public final class Color3 {
  /**
   * A collection of predefined color values. Use (colorname).equals(color) to compare them and
   * always copy color objects when manipulating them to avoid changes.
   */
  public final static Color3 TRANSPARENT = new Color3 (0, 0, 0, 0);
  /**
   * Every constant except TRANSPARENT is built with the three-argument constructor and so has
   * alpha 255. TRANSPARENT differs from BLACK only in alpha, and equals() tells them apart by that
   * alpha alone. The references are final but the fields are public, so assigning e.g. RED.red
   * changes the shared instance for every user; copy with new Color3(RED) before changing
   * anything.
   */
  public final static Color3 ALICE_BLUE = new Color3 (240, 248, 255);
  public final static Color3 ANTIQUE_WHITE = new Color3 (250, 235, 215);
  public final static Color3 AQUA = new Color3 (0, 255, 255);
  public final static Color3 AQUAMARINE = new Color3 (127, 255, 212);
  public final static Color3 AZURE = new Color3 (240, 255, 255);
  public final static Color3 BEIGE = new Color3 (245, 245, 220);
  public final static Color3 BISQUE = new Color3 (255, 228, 196);
  public final static Color3 BLACK = new Color3 (0, 0, 0);
  public final static Color3 BLANCHED_ALMOND = new Color3 (255, 235, 205);
  public final static Color3 BLUE = new Color3 (0, 0, 255);
  public final static Color3 BLUE_VIOLET = new Color3 (138, 43, 226);
  public final static Color3 BROWN = new Color3 (165, 42, 42);
  public final static Color3 BURLYWOOD = new Color3 (222, 184, 135);
  public final static Color3 CADET_BLUE = new Color3 (95, 158, 160);
  public final static Color3 CHARTREUSE = new Color3 (127, 255, 0);
  public final static Color3 CHOCOLATE = new Color3 (210, 105, 30);
  public final static Color3 CORAL = new Color3 (255, 127, 80);
  public final static Color3 CORNFLOWER_BLUE = new Color3 (100, 149, 237);
  public final static Color3 CORNSILK = new Color3 (255, 248, 220);
  public final static Color3 CRIMSON = new Color3 (220, 20, 60);
  /**
   * CYAN holds the same values as AQUA, so CYAN.equals(AQUA) is true although they are distinct
   * objects.
   */
  public final static Color3 CYAN = new Color3 (0, 255, 255);
  public final static Color3 DARK_BLUE = new Color3 (0, 0, 139);
  public final static Color3 DARK_CYAN = new Color3 (0, 139, 139);
  public final static Color3 DARK_GOLDENROD = new Color3 (184, 134, 11);
  /**
   * DARK_GRAY (169) is lighter than GRAY (128).
   */
  public final static Color3 DARK_GRAY = new Color3 (169, 169, 169);
  public final static Color3 DARK_GREEN = new Color3 (0, 100, 0);
  public final static Color3 DARK_KHAKI = new Color3 (189, 183, 107);
  public final static Color3 DARK_MAGENTA = new Color3 (139, 0, 139);
  public final static Color3 DARK_OLIVE_GREEN = new Color3 (85, 107, 47);
  public final static Color3 DARK_ORANGE = new Color3 (255, 140, 0);
  public final static Color3 DARK_ORCHID = new Color3 (153, 50, 204);
  public final static Color3 DARK_RED = new Color3 (139, 0, 0);
  public final static Color3 DARK_SALMON = new Color3 (233, 150, 122);
  public final static Color3 DARK_SEA_GREEN = new Color3 (143, 188, 139);
  public final static Color3 DARK_SLATE_BLUE = new Color3 (72, 61, 139);
  public final static Color3 DARK_SLATE_GRAY = new Color3 (47, 79, 79);
  public final static Color3 DARK_TURQUOISE = new Color3 (0, 206, 209);
  public final static Color3 DARK_VIOLET = new Color3 (148, 0, 211);
  public final static Color3 DEEP_PINK = new Color3 (255, 20, 147);
  public final static Color3 DEEP_SKY_BLUE = new Color3 (0, 191, 255);
  public final static Color3 DIM_GRAY = new Color3 (105, 105, 105);
  public final static Color3 DODGER_BLUE = new Color3 (30, 144, 255);
  public final static Color3 FIREBRICK = new Color3 (178, 34, 34);
  public final static Color3 FLORAL_WHITE = new Color3 (255, 250, 240);
  public final static Color3 FOREST_GREEN = new Color3 (34, 139, 34);
  public final static Color3 FUCHSIA = new Color3 (255, 0, 255);
  public final static Color3 GAINSBORO = new Color3 (220, 220, 220);
  public final static Color3 GHOST_WHITE = new Color3 (248, 248, 255);
  public final static Color3 GOLD = new Color3 (255, 215, 0);
  public final static Color3 GOLDENROD = new Color3 (218, 165, 32);
  public final static Color3 GRAY = new Color3 (128, 128, 128);
  public final static Color3 GREEN = new Color3 (0, 128, 0);
  public final static Color3 GREEN_YELLOW = new Color3 (173, 255, 47);
  public final static Color3 HONEYDEW = new Color3 (240, 255, 240);
  public final static Color3 HOT_PINK = new Color3 (255, 105, 180);
  public final static Color3 INDIAN_RED = new Color3 (205, 92, 92);
  public final static Color3 INDIGO = new Color3 (75, 0, 130);
  public final static Color3 IVORY = new Color3 (255, 255, 240);
  public final static Color3 KHAKI = new Color3 (240, 230, 140);
  public final static Color3 LAVENDER = new Color3 (230, 230, 250);
  public final static Color3 LAVENDER_BLUSH = new Color3 (255, 240, 245);
  public final static Color3 LAWN_GREEN = new Color3 (124, 252, 0);
  public final static Color3 LEMON_CHIFFON = new Color3 (255, 250, 205);
  public final static Color3 LIGHT_BLUE = new Color3 (173, 216, 230);
  public final static Color3 LIGHT_CORAL = new Color3 (240, 128, 128);
  public final static Color3 LIGHT_CYAN = new Color3 (224, 255, 255);
  public final static Color3 LIGHT_GOLDENROD_YELLOW = new Color3 (250, 250, 210);
  public final static Color3 LIGHT_GRAY = new Color3 (211, 211, 211);
  public final static Color3 LIGHT_GREEN = new Color3 (144, 238, 144);
  public final static Color3 LIGHT_PINK = new Color3 (255, 182, 193);
  public final static Color3 LIGHT_SALMON = new Color3 (255, 160, 122);
  public final static Color3 LIGHT_SEA_GREEN = new Color3 (32, 178, 170);
  public final static Color3 LIGHT_SKY_BLUE = new Color3 (135, 206, 250);
  public final static Color3 LIGHT_SLATE_GRAY = new Color3 (119, 136, 153);
  public final static Color3 LIGHT_STEEL_BLUE = new Color3 (176, 196, 222);
  public final static Color3 LIGHT_YELLOW = new Color3 (255, 255, 224);
  public final static Color3 LIME = new Color3 (0, 255, 0);
  public final static Color3 LIME_GREEN = new Color3 (50, 205, 50);
  public final static Color3 LINEN = new Color3 (250, 240, 230);
  /**
   * MAGENTA holds the same values as FUCHSIA, so the two compare equal.
   */
  public final static Color3 MAGENTA = new Color3 (255, 0, 255);
  public final static Color3 MAROON = new Color3 (128, 0, 0);
  public final static Color3 MEDIUM_AQUAMARINE = new Color3 (102, 205, 170);
  public final static Color3 MEDIUM_BLUE = new Color3 (0, 0, 205);
  public final static Color3 MEDIUM_ORCHID = new Color3 (186, 85, 211);
  public final static Color3 MEDIUM_PURPLE = new Color3 (147, 112, 219);
  public final static Color3 MEDIUM_SEA_GREEN = new Color3 (60, 179, 113);
  public final static Color3 MEDIUM_SLATE_BLUE = new Color3 (123, 104, 238);
  public final static Color3 MEDIUM_SPRING_GREEN = new Color3 (0, 250, 154);
  public final static Color3 MEDIUM_TURQUOISE = new Color3 (72, 209, 204);
  public final static Color3 MEDIUM_VIOLET_RED = new Color3 (199, 21, 133);
  public final static Color3 MIDNIGHT_BLUE = new Color3 (25, 25, 112);
  public final static Color3 MINT_CREAM = new Color3 (245, 255, 250);
  public final static Color3 MISTY_ROSE = new Color3 (255, 228, 225);
  public final static Color3 MOCCASIN = new Color3 (255, 228, 181);
  public final static Color3 NAVAJO_WHITE = new Color3 (255, 222, 173);
  public final static Color3 NAVY = new Color3 (0, 0, 128);
  public final static Color3 OLD_LACE = new Color3 (253, 245, 230);
  public final static Color3 OLIVE = new Color3 (128, 128, 0);
  public final static Color3 OLIVE_DRAB = new Color3 (107, 142, 35);
  public final static Color3 ORANGE = new Color3 (255, 165, 0);
  public final static Color3 ORANGE_RED = new Color3 (255, 69, 0);
  public final static Color3 ORCHID = new Color3 (218, 112, 214);
  public final static Color3 PALE_GOLDENROD = new Color3 (238, 232, 170);
  public final static Color3 PALE_GREEN = new Color3 (152, 251, 152);
  public final static Color3 PALE_TURQUOISE = new Color3 (175, 238, 238);
  public final static Color3 PALE_VIOLET_RED = new Color3 (219, 112, 147);
  public final static Color3 PAPAYA_WHIP = new Color3 (255, 239, 213);
  public final static Color3 PEACH_PUFF = new Color3 (255, 218, 185);
  public final static Color3 PERU = new Color3 (205, 133, 63);
  public final static Color3 PINK = new Color3 (255, 192, 203);
  public final static Color3 PLUM = new Color3 (221, 160, 221);
  public final static Color3 POWDER_BLUE = new Color3 (176, 224, 230);
  public final static Color3 PURPLE = new Color3 (128, 0, 128);
  public final static Color3 RED = new Color3 (255, 0, 0);
  public final static Color3 ROSY_BROWN = new Color3 (188, 143, 143);
  public final static Color3 ROYAL_BLUE = new Color3 (65, 105, 225);
  public final static Color3 SADDLE_BROWN = new Color3 (139, 69, 19);
  public final static Color3 SALMON = new Color3 (250, 128, 114);
  public final static Color3 SANDY_BROWN = new Color3 (244, 164, 96);
  public final static Color3 SEA_GREEN = new Color3 (46, 139, 87);
  public final static Color3 SEASHELL = new Color3 (255, 245, 238);
  public final static Color3 SIENNA = new Color3 (160, 82, 45);
  public final static Color3 SILVER = new Color3 (192, 192, 192);
  public final static Color3 SKY_BLUE = new Color3 (135, 206, 235);
  public final static Color3 SLATE_BLUE = new Color3 (106, 90, 205);
  public final static Color3 SLATE_GRAY = new Color3 (112, 128, 144);
  public final static Color3 SNOW = new Color3 (255, 250, 250);
  public final static Color3 SPRING_GREEN = new Color3 (0, 255, 127);
  public final static Color3 STEEL_BLUE = new Color3 (70, 130, 180);
  public final static Color3 TAN = new Color3 (210, 180, 140);
  public final static Color3 TEAL = new Color3 (0, 128, 128);
  public final static Color3 THISTLE = new Color3 (216, 191, 216);
  public final static Color3 TOMATO = new Color3 (255, 99, 71);
  public final static Color3 TURQUOISE = new Color3 (64, 224, 208);
  public final static Color3 VIOLET = new Color3 (238, 130, 238);
  public final static Color3 WHEAT = new Color3 (245, 222, 179);
  public final static Color3 WHITE = new Color3 (255, 255, 255);
  public final static Color3 WHITE_SMOKE = new Color3 (245, 245, 245);
  public final static Color3 YELLOW = new Color3 (255, 255, 0);
  public final static Color3 YELLOW_GREEN = new Color3 (154, 205, 50);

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
   * Creates a new Color3 instance with all components set to 0.
   */
  public Color3 () {
  }
 
  /**
   * Creates a new Color3 instance that uses the same color as the source color.
   * @param color the source color to copy.
   */
  public Color3 (final Color3 color) {
    // color must not be null: reading color.alpha throws NullPointerException. All four fields are
    // ints, so later changes to the source do not reach the copy.
    this.alpha = color.alpha;
    this.red = color.red;
    this.green = color.green;
    this.blue = color.blue;
  }
 
  /**
   * Creates a new Color3 instance with alpha = 255 from rgb components.
   * @param red red value
   * @param green green value
   * @param blue blue value
   */
  public Color3(int red, int green, int blue) {
    // Alpha 0xFF is fully opaque. The no-argument constructor instead leaves alpha at 0.
    this.alpha = 0xFF;
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  /**
   * Creates a new Color3 instance with full argb components.
   * @param alpha alpha value
   * @param red red value
   * @param green green value
   * @param blue blue value
   */
  private Color3 (int alpha, int red, int green, int blue) {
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
    Color3 color; 
    if(object instanceof Color3 && (color = (Color3) object).alpha == alpha && color.red == red && color.green == green && color.blue == blue)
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
