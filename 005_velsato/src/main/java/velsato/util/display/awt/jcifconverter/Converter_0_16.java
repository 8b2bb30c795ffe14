/*
 * Reads and writes 16-bit pixels as two big-endian bytes holding a top bit and 5 bits each of red,
 * green and blue. Reading first takes a big-endian 16-bit width and height, then expands each
 * channel to 8 bits into a TYPE_USHORT_565_RGB image, dropping the top bit. Writing emits only the
 * pixel data and truncates each channel to its top 5 bits.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Converter_0_16 extends AbstractConverter {

	@Override
	public BufferedImage deserializeInternal(InputStream stream) throws IOException {
		BufferedImage bufferedImage = null;
		// Width and then height, each an unsigned big-endian 16-bit value, so each is at most
		// 65535.
		int width = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		int height = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_565_RGB);
		byte[] data = new byte[width * height];
		for (int y = 0; y < height; y++) {
			byte[] buffer = new byte[width];
			for (int x = 0; x < width; x++) {
				int read = stream.read() << 8;
				int b = read | stream.read();
				byte alpha = (byte) ((read & 0xFF00) >> 8);
				buffer[x] = alpha;
				// expand the 5 bit channels to 8 bits
				int red = (b & 0x7c00) >> 10;
				// Copying the top bits into the low bits spans the full range: 31 becomes 248 | 7
				// = 255, and 0 stays 0.
				red = (red << 3) | red >> 2;
				int green = (b & 0x03e0) >> 5;
				green = (green << 3) | green >> 2;
				int blue = (b & 0x001f);
				blue = (blue << 3) | blue >> 2;
				bufferedImage.setRGB(x, y, (red << 16) | (green << 8) | (blue));
			}
			System.arraycopy(buffer, 0, data, y * width, width);
		}
		return bufferedImage;
	}

	@Override
	public void serializeInternal(BufferedImage image, OutputStream stream) throws IOException {

		int b = 0x000, r = 0x000, g = 0x000, pixel;
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				int rgb = image.getRGB(x, y);
				// Alpha comes from the ALPHAS table of the swt converter package; only its top bit,
				// set for alpha 255, is ORed into the packed value.
				int a = velsato.util.display.swt.jcifconverter.ConverterConstants.ALPHAS[(rgb >> 24) & 0xFF] & 0x8000;
				int red = (rgb >> 16) & 0xFF;
				int green = (rgb >> 8) & 0xFF;
				int blue = rgb & 0xFF;
				// Keeps the top 5 bits of each channel in bits 10 to 14, 5 to 9 and 0 to 4; red
				// 0xFF becomes 0xF8 << 7 = 0x7C00.
				r = (red & 0xF8) << 7;
				g = (green & 0xF8) << 2;
				b = (blue & 0xF8) >> 3;
				pixel = (a | r);
				pixel = pixel | g | b;
				// High byte first, matching the reader; OutputStream.write keeps only the low 8
				// bits of its argument.
				stream.write(pixel >> 8);
				stream.write(pixel);
			}
		}
	}
}
