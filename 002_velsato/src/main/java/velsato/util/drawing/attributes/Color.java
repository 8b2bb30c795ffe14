package velsato.util.drawing.attributes;

/**
 * A stroke or fill color of a shape, as red, green and blue components (0..255).
 */
public class Color {
	public int r,g,b;

	public Color(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
