/*
 * Reads and writes the 4-bit JCIF body: width and height, a spare byte, a flag byte, an optional
 * 16-entry RGB palette, then pixel data that is either run-length packed or two pixels per byte.
 * Decoding stores the palette it used in m_palette, and encoding reads m_palette, so it must be
 * set before serializing. Encoding always writes packed, row-by-row run-length data.
 */
package velsato.util.display.swt.jcifconverter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * JCIF converter for version 0, depth 4
 */
public class Converter_0_4 extends AbstractConverter {
	
	// deserialize JCIF version 0, depth 4
	public ImageData deserializeInternal(InputStream in) throws IOException {
		ImageData imageData = null;
		if(m_length < 6)
			return imageData;
		
		//JCIF input	
		// width and height
		int width  = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
		int height = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
		// skipped byte, then flags: bit 0 packed data, bit 1 fixed palette
		in.read();
		int read = in.read();
		boolean packed = (read & 1) == 1;
		boolean paletteEx = (read & 2) == 2;
		int length = 0;
		RGB[] rgbs = new RGB[16];
		if(!paletteEx){
			for(int i=0; i<48; i+=3){
				int r = in.read();
				int g = in.read();
				int b = in.read();
				// The OR of the three values is negative only if some read returned -1, so a
				// palette that is cut short ends in an EOFException.
				if((r | g | b) < 0)
					throw new EOFException();
				length += 3;
				rgbs[i / 3] = new RGB(r, g, b);
			}
		} else {
			rgbs = ConverterConstants.BIT4.getRGBs();
		}
		int size = m_length - length - 5;
		if(width <= 0 || height <= 0 || size < 0)
			throw new IOException("Invalid JCIF image data");
		byte[] data = new byte[size];
		int off = 0, n;
		// Reads until the buffer is full or the stream ends; a short stream leaves trailing zero
		// bytes, which packed decoding treats as runs of 16 pixels of index 0.
		while(off < data.length && (n = in.read(data, off, data.length - off)) > 0)
			off += n;
		in.close();
		int addX = 0, addY = 0;
		PaletteData palette = new PaletteData(rgbs);
		palette.isDirect = false;
		imageData = new ImageData(width, height, 4, palette);
		if(packed){
			// high nibble: run length (0 means 16), low nibble: pixel
			loop:
			for(int i=0; i<data.length; i++){
				int rl = ((data[i] >> 4) & 0xf);
				// A count nibble of 0 stands for 16, so byte 0x03 sets 16 pixels to index 3, while
				// 0x23 sets two.
				rl = rl==0?16:rl;
				int pixel = data[i] & 0xf;
				for(int y=0; y<rl; y++){
					imageData.setPixel(addX, addY, pixel);
					if((++addX)>=width){
						addX = 0;
						++addY;
						// Runs wrap onto the next row, and decoding stops once the last row is
						// full, so any surplus bytes are ignored.
						if(addY>=height)
							break loop; 
					}
				}
			}
		}else{
			// Each row takes width rounded up to an even number of nibbles, high nibble first;
			// with width 3 the stride is 4.
			data: for(int i=0; i<data.length*2; i++){
				int pixel;
				if(i/(width+(width&1))>height-1)
					break data;
				// For odd widths this skips the padding nibble at the end of each row: width 3
				// skips i = 3, 7, 11.
				if((width&1)==1 && (i+1)%(width+1)==0)
					continue;
				byte d = data[i/2];
				
				if((i&1)==0)
					pixel = (d >> 4) & 0xf;
				else
					pixel = (d >> 0) & 0xf;
				imageData.setPixel(i%(width+(width&1)), i/(width+(width&1)), pixel);
			}
		}
		m_palette = palette;
		
		return imageData;
	}
	
	// serialize JCIF version 0, depth 4
	public void serializeInternal(ImageData data, OutputStream out) throws IOException{
		
		int height = data.height;
		int width = data.width;
		int r,g,b, count;
		int rgb = 0;
		PaletteData palette = m_palette;
		// compression
		out.write((byte)0);
		// flags: bit 0 packed data, bit 1 fixed palette
		int flags = 0;
		// Bit 1 marks a direct palette; in that case no palette bytes are written, and the reader
		// falls back to the fixed 16-color palette.
		flags |= (palette.isDirect?2:0);
		flags |= 1;
		flags |= ((flags&1)==1 && false) ? 4 : 0;
		flags |= (flags&3)==0 ? 8 : 0;
		flags |= !((flags&5)!=0 && (flags&8)!=8 || (flags&5)==0 && (flags&8)==0) ? 16 : 0;
		out.write(flags);
		int lastPixel = 0;
		// palette
		if(!palette.isDirect){
			for(int i=0; i<16; i++){
				// Palettes with fewer than 16 colors are padded with black, so exactly 48 palette
				// bytes are always written.
				RGB rgb2 = i < palette.colors.length ? palette.colors[i] : new RGB(0, 0, 0);
				r = rgb2.red;
				g = rgb2.green;
				b = rgb2.blue;
				out.write(r);
				out.write(g);
				out.write(b);
			}
		}
		int x=0, y=0;
		// run length encoded pixels, row by row
		for(y=0; y<height; y++){
			count = 0;
			// x is 0 here, so lastPixel starts as the row's first pixel and the first comparison
			// extends a run instead of flushing an empty one.
			rgb = getRGB(data, x, y);
			lastPixel = rgb;
			for(x=0; x<width; x++){
				int pixel = getRGB(data, x, y);
				// count may reach 16, which the 4-bit field stores as 0; the decoder reads 0 back
				// as 16.
				if(pixel == lastPixel && count<16){
					count++;
				} else {
					out.write((byte) (((count & 0xf) << 4) | (lastPixel & 0xf)));
					lastPixel = getRGB(data, x, y);
					count = 1;
				}
			}
			x = 0;
			// Flushes the row's last run, so runs never span two rows.
			if (count > 0) {
				out.write((byte) (((count & 0xf) << 4) | (lastPixel & 0xf)));
			}
		}
	}
}
