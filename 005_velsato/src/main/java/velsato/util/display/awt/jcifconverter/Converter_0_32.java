/*
 * Reads and writes 32-bit pixels as alpha, red, green and blue bytes. Reading takes a big-endian
 * 16-bit width and height and stores the bytes unchanged in a TYPE_INT_ARGB image. Writing emits
 * only the pixels; each colour channel is scaled by the ConverterConstants.ALPHAS entry for its
 * alpha, and the alpha byte itself is written unchanged.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Converter_0_32 extends AbstractConverter {

	@Override
	public BufferedImage deserializeInternal(InputStream stream) throws IOException {
		BufferedImage bufferedImage = null;
		int width = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		int height = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		byte[] data = new byte[width * height];
		for (int y = 0; y < height; y++) {
			byte[] buffer = new byte[width];
			for (int x = 0; x < width; x++) {
				int alpha = stream.read();
				int red = stream.read();
				int green = stream.read();
				int blue = stream.read();
				buffer[x] = (byte) alpha;
				// Addition gives the same result as OR here, because each value from read() fits
				// in its own 8-bit field.
				bufferedImage.setRGB(x, y, (alpha << 24) + (red << 16) + (green << 8) + (blue));
			}
			System.arraycopy(buffer, 0, data, y * width, width);
		}
		return bufferedImage;
	}

	@Override
	public void serializeInternal(BufferedImage image, OutputStream stream) throws IOException {

		int rgb, alpha, red, greeen, blue, a, r, g, b;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				rgb = image.getRGB(x, y);
				// The unsigned shift yields alpha as 0..255 with no masking.
				alpha = rgb >>> 24;
				red = (rgb >> 16) & 0xFF;
				greeen = (rgb >> 8) & 0xFF;
				blue = rgb & 0xFF;
				a = alpha;
				a = ConverterConstants.ALPHAS[a];
				// Each channel is multiplied by the table entry for this alpha and shifted right
				// by 15 bits before it is written.
				r = red * a >> 15;
				g = greeen * a >> 15;
				b = blue * a >> 15;
				stream.write(alpha);
				stream.write(r);
				stream.write(g);
				stream.write(b);
			}
		}

	}

}
