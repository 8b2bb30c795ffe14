/*
 * Decodes and encodes 8-bit palette images using a byte-oriented run-length scheme.
 * serializeInternal builds a palette of at most 256 colours, loosening the colour tolerance until
 * the image fits. It then writes the palette and the pixel indices as runs that never cross a row
 * end. deserializeInternal reads the width and height that JCIFConverter writes just before
 * handing the stream on, rebuilds the palette as an IndexColorModel and replays the runs into a
 * new image.
 */
package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Converter for 8 bits per pixel images
 * 
 */
public class Converter_0_8 extends AbstractConverter {
	
	public BufferedImage deserializeInternal(InputStream is) throws IOException {
		
        int w = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
		int h = ((is.read() & 0xFF) << 8) | (is.read() & 0xFF);
		// The stored value is the palette size minus one, so 0 means one colour and 255 means 256.
		int s = is.read() + 1;
		// Skips the three zero bytes that serializeInternal writes after the palette size.
		is.read();
		is.read();
		is.read();
		byte[] r = new byte[s];
		byte[] g = new byte[s];
		byte[] b = new byte[s];
		for(int i = 0; i < s; i++) {
			// Skips each entry's alpha byte, because the colour model is built from red, green and
			// blue only.
			is.read();
			r[i] = (byte)(is.read() & 0xFF);
			g[i] = (byte)(is.read() & 0xFF);
			b[i] = (byte)(is.read() & 0xFF);
		}
		IndexColorModel ndcm = new IndexColorModel(8, s, r, g, b);
		BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, ndcm);
		int px = 0;
		int py = 0;
		int done = 0;
		int cnt = w*h;
		int v;
		int c;
		while(done < cnt) {
			v = readByte(is);
			
			// Literal run of colors
			if(v > 127) {
				v -= 127;
				checkRun(v, cnt - done);
				for(int j = 0; j < v; j++) {
					c = readByte(is);
					bi.setRGB(px%w, px/w, ndcm.getRGB(c));
					px++;
				}
			}
			else {
				// A control byte from 0 to 127 means the next index repeats v+1 times, so the
				// bytes 2 and 5 paint three pixels of index 5.
				v++;
				checkRun(v, cnt - done);
				c = readByte(is);
				for(int j = 0; j < v; j++) {
					bi.setRGB(px%w, px/w, ndcm.getRGB(c));
					px++;
				}
			}
			done += v;
		}
		
		m_palette = ndcm;
		return bi;
	}

	private static int readByte(InputStream is) throws IOException {
		// Turns end of stream (-1) into an EOFException instead of passing -1 on as a palette
		// index.
		int b = is.read();
		if(b < 0) {
			throw new EOFException("Unexpected end of image data");
		}
		return b;
	}

	private static void checkRun(int run, int remaining) throws IOException {
		// Rejects a run longer than the pixels still unfilled, so setRGB is never asked for a row
		// below the image.
		if(run > remaining) {
			throw new IOException("Run length exceeds image size");
		}
	}

	public void serializeInternal(BufferedImage image, OutputStream os) throws IOException {
		// Holds the largest colour difference at which a pixel may reuse an existing entry. It
		// starts at 0, allowing exact matches only, and rises by one, restarting the whole scan,
		// each time a 257th colour would be needed.
		int error = 0;
		int[] pal = new int[256];
		int w = image.getWidth();
		int h = image.getHeight();
		int[] buff = new int[w*h];
		
		int colors = 0;
		int px = 0;
		boolean fail = true;
		int cliA;
		int cliC;
		int cliR;
		int cliG;
		int cliB;
		int cliD;
		int tmp;
		int prev;
		int mode;
		
		while(fail) {
			fail = false;
			px = 0;
			colors = 0;
			for(int j = 0; j < h && fail == false; j++) {
				for(int i = 0; i < w && fail == false; i++) {
					cliC = image.getRGB(i, j);
					cliD = 257;
					cliR = -1;
					
					for(int k = 0; k < colors; k++) {
						// Closest existing color
						if((tmp = getColorDifference(cliC, pal[k])) < cliD) {
							cliD = tmp;
							cliR = k;
						}
					}
					if(cliD <= error) {
						buff[px++] = cliR;
					}
					else {
						if(colors == 256) {
							fail = true;
							error++;
						}
						else { 
							// Set a new color
							buff[px++] = colors;
							pal[colors++] = cliC;
						}
					}
				}
			}
		}
		
		os.write(colors-1);
		os.write(0);
		os.write(0);
		os.write(0);
		
		for(int i = 0; i < colors; i++) {
			cliC = pal[i];
			cliA = cliC >>> 24;
			cliR = (cliC & 0x00FF0000) >> 16;
			cliG = (cliC & 0x0000FF00) >> 8;
			cliB = cliC & 0x000000FF;
			
			// Writes the raw alpha byte first, then each channel scaled by the ALPHAS entry for
			// that alpha and shifted right 15 bits.
			cliD = ConverterConstants.ALPHAS[cliA];
			
			os.write((byte)cliA);
			os.write((byte)((cliR * cliD) >> 15));
			os.write((byte)((cliG * cliD) >> 15));
			os.write((byte)((cliB * cliD) >> 15));
		}
		
		int i = 0;
		while(i < px) {
			int j = i;
			prev = buff[j++];
		
			// Terminated run
			if(j%w == 0) {
				mode = 2;
			}
			else {
				if(buff[j] == prev) {
					mode = 1;
			
					// Max 128 on rle
					while(j < px && j%w != 0 && j-i < 128) {
						if(buff[j] == prev) {			
							j++;
						}
						else {
							break;
						}
					}
				}
				else {
					mode = 2;
					// Max 128 on verbatim
					while(j < px && j%w != 0 && j-i < 128) {
						if(buff[j] != prev) {
							prev = buff[j];							
						}
						else {
							break;
						}					
						j++;
					}
					// Steps back one so the pixel that matched, or ended the scan, opens the next
					// run; for 4,7,7 this writes 128,4 and then 1,7.
					j--;
				}
			}
			
			if(mode == 1) {
				os.write(j-i-1);
				os.write(prev);
				i = j;
			}
			else {
				os.write(127+j-i);
				while(i < j) {
					os.write(buff[i++]);
				}
			}
		}
	}

}
