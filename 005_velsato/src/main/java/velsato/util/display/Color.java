/*
 * Holds an RGB colour as three 0–255 components plus a hex string, built either by parsing hex
 * text or from the components.
 */
package velsato.util.display;

public class Color {

  public int red;
  public int green;
  public int blue;
  private String rgb;
  
  public Color(String rgb) {
    if (rgb != null && rgb.startsWith("0x")) {
      rgb = rgb.substring(2);
    } else if (rgb != null && rgb.startsWith("#")) {
      rgb = rgb.substring(1);
    }
    this.rgb = rgb;
   try {
      // A parse failure, including null input, leaves all components at 0 while rgb keeps the
      // text. Example: "#ff8000" becomes "ff8000", which gives red 255, green 128 and blue 0.
      int irgb = Integer.parseInt(rgb, 16);
      this.red = (irgb >> 16) & 0xFF;
      this.green = (irgb >> 8) & 0xFF;
      this.blue = irgb & 0xFF;
    } catch (NumberFormatException nfe) {}
  }

  public Color (int r, int g, int b) {
    this.red = r;
    this.green = g;
    this.blue = b;
    // Each component is padded to two hex digits: (10, 200, 5) gives "0a"+"c8"+"05" = "0ac805".
    rgb = (this.red < 16 ? "0" : "") + Integer.toHexString(this.red);
    rgb += (this.green < 16 ? "0" : "") + Integer.toHexString(this.green);
    rgb += (this.blue < 16 ? "0" : "") + Integer.toHexString(this.blue);
  }

  public String getStringValue() {
    return this.rgb;
  }

}
