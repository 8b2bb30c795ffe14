/*
 * Base for converters between a BufferedImage and a raw pixel stream. deserialize records the
 * number of available bytes in m_length and then hands off to the subclass's deserializeInternal.
 * serialize hands off to serializeInternal and returns the same stream. m_palette is shared state:
 * Converter_0_4 sets it after reading and uses it when writing. Two static helpers measure colour
 * distance and flatten a translucent pixel over white.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class AbstractConverter {

	/**
	 * Palette for indexed subclasses; in Converter_0_4 any value that is not an IndexColorModel,
	 * null included, makes the writer use the default palette.
	 */
	public ColorModel m_palette;

	/**
	 * Set from available(), which for a ByteArrayInputStream is the exact number of remaining
	 * bytes.
	 */
	public int m_length;
	
	/**
	 * @return the palette
	 */
	public ColorModel getPalette() {
		return m_palette;
	}

	/**
	 * @param palette the palette to set
	 */
	public void setPalette(ColorModel palette) {
		m_palette = palette;
	}

	public BufferedImage deserialize(InputStream stream) throws IOException {
		// Must run before deserializeInternal: Converter_0_4 sizes its pixel data from m_length
		// after the header.
		m_length = stream.available();
		return deserializeInternal(stream);
	}

	public abstract BufferedImage deserializeInternal(InputStream stream) throws IOException;

	public OutputStream serialize(BufferedImage image, OutputStream stream) throws IOException {
		serializeInternal(image, stream);
		return stream;
	}

	public abstract void serializeInternal(BufferedImage image, OutputStream stream) throws IOException;

	/**
	 * Calculates difference between two colors.
	 */
	public static int getColorDifference(int color0, int color1) {
		int alpha0;
		// The byte cast followed by +256 turns the top byte into 0..255; for example 0x80000000
		// shifts to -128, and the correction gives 128.
		alpha0 = (byte) ((color0 & 0xFF000000) >> 24);
		alpha0 = alpha0 < 0 ? alpha0 + 256 : alpha0;
		int red0 = (color0 & 0x00FF0000) >> 16;
		int green0 = (color0 & 0x0000FF00) >> 8;
		int blue0 = (color0 & 0x000000FF);
		int alpha1;
		alpha1 = (byte) ((color1 & 0xFF000000) >> 24);
		alpha1 = alpha1 < 0 ? alpha1 + 256 : alpha1;
		int red1 = (color1 & 0x00FF0000) >> 16;
		int green1 = (color1 & 0x0000FF00) >> 8;
		int blue1 = (color1 & 0x000000FF);
		// Sum of the four absolute channel differences, from 0 to 1020; opaque white against
		// opaque black gives 765.
		return Math.abs(red0 - red1) + Math.abs(green0 - green1)
				+ Math.abs(blue0 - blue1) + Math.abs(alpha0 - alpha1);
	}

	/**
	 * Gets the RGB value at the position, blended over white by its alpha value.
	 */
	public static int getRGB(BufferedImage image, int pos_x, int pos_y) {
		int argb = image.getRGB(pos_x, pos_y);
		int alpha = argb >> 24 & 255;
		float alpha_d;
		alpha_d = 1.0F;
		if (alpha < 255) {
			alpha_d = ((float) alpha / 255F);
		}
		int red = (argb >> 16 & 255);
		int green = argb >> 8 & 255;
		int blue = argb & 255;
		// diff is the share of white added back; alpha 0 gives alpha_d 0 and diff 255, so every
		// channel becomes 255, while alpha 255 leaves the channels unchanged.
		float diff = 255 * (1.0F - alpha_d);
		red = (int) (red * alpha_d + diff);
		green = (int) (green * alpha_d + diff);
		blue = (int) (blue * alpha_d + diff);
		// The result is always fully opaque, whatever the input alpha was.
		return 0xFF000000 | (red << 16) | (green << 8) | blue;
	}

}
