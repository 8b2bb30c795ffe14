/*
 * Reads and writes 24-bit RGB pixels as three bytes in red, green, blue order. Reading takes a
 * big-endian 16-bit width and height, then fills a TYPE_INT_RGB image. Writing emits only the
 * pixel bytes and first flattens each pixel over white.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Converter_0_24 extends AbstractConverter {

	@Override
	public BufferedImage deserializeInternal(InputStream stream) throws IOException {
		BufferedImage bufferedImage = null;
		int width = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		int height = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		byte[] data = new byte[width * height];
		for (int y = 0; y < height; y++) {
			byte[] buffer = new byte[width];
			for (int x = 0; x < width; x++) {
				// never includes alpha
				int red = stream.read();
				int green = stream.read();
				int blue = stream.read();
				bufferedImage.setRGB(x, y, (red << 16) | (green << 8) | (blue));
			}
			System.arraycopy(buffer, 0, data, y * width, width);
		}
		return bufferedImage;
	}

	@Override
	public void serializeInternal(BufferedImage image, OutputStream stream) throws IOException {
		int rgb, r, g, b;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// The inherited getRGB blends by alpha, so a fully transparent pixel is written as
				// 255, 255, 255 instead of its stored channels.
				rgb = getRGB(image, x, y);
				r = (rgb >> 16) & 0xFF;
				g = (rgb >> 8) & 0xFF;
				b = rgb & 0xFF;
				stream.write(r);
				stream.write(g);
				stream.write(b);
			}
		}
	}

}
