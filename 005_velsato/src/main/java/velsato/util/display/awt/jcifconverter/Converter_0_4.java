/*
 * Reads and writes 4-bit indexed images with a 16-colour palette. The reader expects a big-endian
 * 16-bit width and height, one ignored byte, a control byte (bit 1 means RLE, bit 2 means default
 * palette), 48 palette bytes unless the default is used, and then pixel data sized from m_length.
 * Pixel data is either run-length bytes or two nibbles per byte, with rows padded to whole bytes.
 * The palette read is kept in m_palette. The writer uses m_palette to choose an explicit or
 * default palette and the encoded field to choose RLE. The writer emits a zero byte and the
 * control byte before any palette and pixels.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Converter_0_4 extends AbstractConverter {

	/** Written run-length encoded; else two pixels a byte, high nibble first. */
	public boolean encoded = true;

	@Override
	public BufferedImage deserializeInternal(InputStream stream) throws IOException {

		BufferedImage bufferedImage = null;
		int width = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		int height = ((stream.read() & 0xFF) << 8) | (stream.read() & 0xFF);
		// skip one unused byte
		stream.read();
		int control = stream.read();
		// is RLE encoding
		boolean isEncoded = (control & 1) == 1;
		// is default palette
		boolean isDefaultPalette = (control & 2) == 2;
		int pixels = 0;
		IndexColorModel colorModel;
		if (!isDefaultPalette) {
			byte[] reds = new byte[16];
			byte[] greens = new byte[16];
			byte[] blues = new byte[16];
			for (int i = 0; i < reds.length; i++) {
				reds[i] = (byte) (stream.read() & 0xFF);
				greens[i] = (byte) (stream.read() & 0xFF);
				blues[i] = (byte) (stream.read() & 0xFF);
			}
			pixels = 48;
			colorModel = new IndexColorModel(4, 16, reds, greens, blues);
		} else {
			pixels = 0;
			colorModel = (IndexColorModel) ConverterConstants.BIT4;
		}
		// Pixel bytes are the total minus the palette minus the 6 header bytes; m_length 100 with
		// a custom palette gives 100 - 48 - 6 = 46. The result is clamped at 0.
		int length = Math.max(0, m_length - pixels - 6);
		final byte[] bytes = new byte[length];
		int off = 0, n;
		// Loops because one read may return fewer bytes than asked; if the stream ends early, the
		// remaining bytes stay 0.
		while (off < bytes.length && (n = stream.read(bytes, off, bytes.length - off)) > 0)
			off += n;
		// Closes the caller's stream once the pixel data is read.
		stream.close();
		int x = 0, y = 0;
		// With a 4-bit IndexColorModel each pixel holds a palette index, and setRGB stores the
		// palette entry closest to the given colour.
		bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY, colorModel);
		if (isEncoded) {
			// each byte holds a run length (0 meaning 16) and a palette index
			decode: for (int i = 0; i < bytes.length; i++) {
				// The high nibble is the run length and the low nibble the index: 0x3A is 3 pixels
				// of index 10, and 0x05 is 16 pixels of index 5.
				int count = (bytes[i] >> 4) & 0xF;
				if (count == 0) {
					count = 16;
				}
				int red = bytes[i] & 0xF;
				for (int j = 0; j < count; j++) {
					int rgb = colorModel.getRGB(red);
					bufferedImage.setRGB(x, y, rgb);
					x++;
					// Runs wrap onto the next row, and decoding stops once the last row is full,
					// ignoring any bytes left over.
					if (x >= width) {
						x = 0;
						y++;
						if (y >= height) {
							break decode;
						}
					}
				}
			}
		} else {
			// i counts nibbles; each row takes width rounded up to even. For width 3 the stride is
			// 4, nibble 3 is the padding (3 + 1 is divisible by 4) and is skipped, and nibbles 4
			// to 6 fill row 1.
			for (int i = 0; i < (bytes.length * 2); i++) {
				if (i / (width + (width & 1)) > (height - 1)) {
					break;
				}
				if ((width & 0x1) == 1) {
					if ((i + 1) % (width + 1) == 0) {
						continue;
					}
				}
				byte byteValue = bytes[i / 2];
				// Even nibble positions take the high half of the byte, odd ones the low half.
				int nibble = (((i & 1) == 0) ? byteValue >> 4 : byteValue >> 0) & 0xF;
				int rgb = colorModel.getRGB(nibble);
				bufferedImage.setRGB(i % (width + (width & 1)), i / (width + (width & 1)), (rgb));
			}
		}
		// Keeping the palette lets a later serialize write the same colours back.
		m_palette = colorModel;
		return bufferedImage;
	}

	@Override
	public void serializeInternal(BufferedImage image, OutputStream stream) throws IOException {
		int control = 0;
		int rgb = 0, count = 0;
		stream.write(0);
		int height = image.getHeight();
		int width = image.getWidth();
		ColorModel clut = m_palette;
		boolean isDefaultPalette = !(m_palette instanceof IndexColorModel);
		boolean control2 = false;
		boolean control3 = false;
		// Control bits: 1 marks RLE, 2 marks the default palette, and 4 and 8 are always clear.
		control += encoded ? 1 : 0;
		control += isDefaultPalette ? 2 : 0;
		control += control2 ? 4 : 0;
		control += control3 ? 8 : 0;
		stream.write(control);
		if (!isDefaultPalette) {
			// The reader takes all 16 entries of the palette.
			int numComponents = ((IndexColorModel) clut).getMapSize();
			for (int i = 0; i < 16; i++) {
				// Entries beyond the model's map size are written as black so the reader always
				// finds 16 entries.
				stream.write(i < numComponents ? clut.getRed(i) : 0);
				stream.write(i < numComponents ? clut.getGreen(i) : 0);
				stream.write(i < numComponents ? clut.getBlue(i) : 0);
			}
		}
		if (!encoded) {
			// Rows of odd width end with a padding nibble, so every row starts on a byte.
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x += 2) {
					// The index written is the low 4 bits of the white-blended RGB value, that is,
					// the low nibble of blue.
					int high = getRGB(image, x, y) & 0xF;
					int low = x + 1 < width ? getRGB(image, x + 1, y) & 0xF : 0;
					stream.write(high << 4 | low);
				}
			}
			return;
		}
		// x is shared across rows and reset to 0 after each row, so runs never cross a row
		// boundary.
		for (int y = 0, x = 0; y < height; y++) {
			count = 0;
			rgb = getRGB(image, 0, y);
			for (; x < width; x++) {
				int value = getRGB(image, x, y);
				// Runs are capped at 16; 16 << 4 | index is 0x10X, and the byte cast leaves 0x0X,
				// which the reader decodes as a run of 16.
				if (value == rgb && count < 16) {
					count++;
				} else {
					// Emits the finished run as one byte, then starts a new run of 1 at the
					// current pixel.
					rgb = (byte) (count << 4 | rgb & 0xF);
					stream.write(rgb);
					count = 1;
					rgb = getRGB(image, x, y);
				}
			}

			x = 0;
			// Flushes the row's last run, which the loop never writes itself.
			if (count > 0) {
				rgb = (byte) (count << 4 | rgb & 0xF);
				stream.write(rgb);
			}
		}
	}

}
