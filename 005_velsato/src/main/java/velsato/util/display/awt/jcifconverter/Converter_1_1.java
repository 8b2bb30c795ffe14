/*
 * Reads and writes 1-bit images stored column-wise in bands of eight rows: byte j+w*(y/8) holds
 * column j, and bit y%8 marks row y. With w=3 and h=10 there are two bands and six bytes, and
 * pixel (1,9) is bit 1 of byte 4. Dark pixels set bits on write, and on read set bits are painted
 * with RGB 0.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converter for 1 bit per pixel images
 * 
 */
public class Converter_1_1 extends AbstractConverter {
	

	public BufferedImage deserializeInternal(InputStream is) throws IOException {
		int w = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
		int h = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
		// Partial bands round up, so h=10 gives 2 bands.
		int step = w * (h % 8 == 0 ? h/8 : 1 + h/8);
		byte[] data = new byte[step];
		int off = 0, n;
		// Fills the buffer until it is full or read returns 0 or -1; any bytes not filled stay
		// zero and decode as unset pixels.
		while (off < step && (n = is.read(data, off, step - off)) > 0)
			off += n;
		is.close();
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY, (IndexColorModel)ConverterConstants.BIT1);
		
		int v;
		for(int i = 0; i < h; i++) {
			for(int j = 0; j < w; j++) {
				v = data[j+w*(i/8)];
				if((v & 1<<(i%8)) != 0) {
					bi.setRGB(j, i, 0);
				}
			}
		}
		m_palette = ConverterConstants.BIT1;
		return bi;
	}

	public void serializeInternal(BufferedImage image, OutputStream os) throws IOException {
		int h = image.getHeight();
		int w = image.getWidth();
		
		byte[] data = new byte[w * (h % 8 == 0 ? h/8 : 1 + h/8)];
		float f;
		int[] c = new int[4];
		int cli;
		for(int i = 0; i < h; i++) {
			for(int j = 0; j < w; j++) {
				cli = image.getRGB(j, i);
				// Blends the pixel over white by its alpha, so a fully transparent pixel becomes
				// 255,255,255 and stays unset; any channel below 127 counts as dark.
				f = (cli >> 24 & 0xFF) / 255.0f;
				c[0] = (int)((cli >> 16 & 0xFF) * f + 255 * (1-f));
				c[1] = (int)((cli >> 8 & 0xFF) * f + 255 * (1-f));
				c[2] = (int)((cli & 0xFF) * f + 255 * (1-f));
				if(c[0] < 127 || c[1] < 127 || c[2] < 127) {
					data[j+w*(i/8)] |= 1<<(i%8);
				}
			}
		}
		os.write(data);
	}

}
