/*
 * Reads and writes the 8-bit JCIF body: a palette size byte, three reserved bytes, ARGB palette
 * entries, then run-length coded palette indices in row-major order. Decoding fills both the
 * pixels and alphaData from the palette's alpha, then stores the palette in m_palette. Encoding
 * quantizes the image to at most 256 colors and writes a premultiplied palette. It then emits
 * repeat runs and literal runs, and no run crosses a row end.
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
 * JCIF converter for version 0, depth 8
 */
public class Converter_0_8 extends AbstractConverter {

	// deserialize JCIF version 0, depth 8
	public ImageData deserializeInternal(InputStream in) throws IOException {
		ImageData imageData = null;
		
		//JCIF input
		// width, height and palette length
		int width  = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
		int height = ((in.read() & 0xff) <<  8) | (in.read() & 0xff);
		// The size is stored as count minus one, so 0 means one entry and 255 means 256.
		int paletteSize = readByte(in) + 1;
		if(width <= 0 || height <= 0)
			throw new IOException("Invalid JCIF image size");
		// reserved
		in.read();
		in.read();
		in.read();
		// read palette
		int[] colors = new int[paletteSize];
		RGB[] rgbs = new RGB[paletteSize];
		for(int i=0; i<paletteSize; i++){
			// ARGB
			int a = readByte(in);
			int r = readByte(in);
			int g = readByte(in);
			int b = readByte(in);
			// The alpha is kept in the top byte so that setAlpha can later take
			// colors[pixel]>>>24.
			colors[i] = (a<<24) + (r<<16) + (g<<8) + b;
			rgbs[i] = new RGB(r, g, b);
		}
		
		PaletteData palette = new PaletteData(rgbs);
		palette.isDirect = false;
		imageData = new ImageData(width, height, 8, palette);
		imageData.alphaData = new byte[width*height];
		int pos = 0, pixel = 0;
		// decode image: values above 127 start a literal run, others a repeated pixel
		while(pos < width*height){
			int d = readByte(in);
			// A byte from 128 to 255 starts d-127 literal indices (128 gives 1, 255 gives 128); a
			// byte from 0 to 127 repeats the next index d+1 times (0 gives 1, 127 gives 128).
			if (d > 127) {
				d -= 127;
				for (int p = 0; p < d && pos < width*height; p++) {
					pixel = readByte(in);
					if (pixel >= paletteSize)
						throw new IOException("Invalid JCIF palette index: "+pixel);
					// Maps the index to its RGB and back through the palette's RGB lookup, so
					// entries that share an RGB may resolve to the same pixel value.
					imageData.setPixel(pos%width, pos/width, imageData.palette.getPixel(imageData.palette.getRGB(pixel)));
					imageData.setAlpha(pos%width, pos/width, colors[pixel]>>>24);
					pos++;
				}
			} else {
				d++;
				pixel = readByte(in);
				if (pixel >= paletteSize)
					throw new IOException("Invalid JCIF palette index: "+pixel);
				for (int p = 0; p < d && pos < width*height; p++) {
					imageData.setPixel(pos%width, pos/width, imageData.palette.getPixel(imageData.palette.getRGB(pixel)));
					imageData.setAlpha(pos%width, pos/width, colors[pixel]>>>24);
					pos++;
				}
			}
		}
		m_palette = palette;
		
		return imageData;
	}
	
	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}
	
	public void serializeInternal(ImageData data, OutputStream out) throws IOException {
		int thold = 0;
		boolean sortColor; 
		int colorCount = 0;
		int[] palette = new int[256];
		int compressedImageLength = 0;
		int[] compressedImage = new int[data.width*data.height];
		// build a palette of at most 256 colors, raising the tolerance until it fits
		do{
			sortColor = false;
			colorCount = 0;
			compressedImageLength = 0;
			out: for(int y=0; y<data.height; y++){
				for(int x=0; x<data.width; x++){
					int argb = getARGB(data, x, y);
					// Starting at 257 means that, while thold is below 257, a pixel with no
					// palette entries yet always falls through to be added as a new color.
					int minDistance = 257;
					int plut = -1;
					for(int i = 0; i<colorCount; i++){
						int distance = getColorDifference(argb, palette[i]);
						if(distance<minDistance){
							plut = i;
							minDistance = distance;
						}
					}
					// thold starts at 0, so the first pass reuses only colors whose difference is
					// 0.
					if(minDistance<=thold){
						compressedImage[compressedImageLength++] = plut;
					}else{
						// A 257th new color restarts the whole scan with thold one higher,
						// throwing away the palette and indices built so far.
						if(colorCount == 256){
							sortColor = true;
							++thold;
							break out;
						}
						palette[colorCount] = argb;
						compressedImage[compressedImageLength++] = colorCount;
						++colorCount;
					}
				}
			}
		}while(sortColor);
		// palette length
		out.write(colorCount-1);
		// reserved
		out.write(0);
		out.write(0);
		out.write(0);
		
		// palette with premultiplied alpha
		for(int pos=0; pos<colorCount; pos++){
			int agb = palette[pos];
			int a = agb>>>24;
			int r = (agb & 0xff0000)>>16;
			int g = (agb & 0xff00)>>8;
			int b = (agb & 0xff);
			
			// Each channel is multiplied by ALPHAS[a] and shifted right 15 bits, so the table
			// entry acts as a fixed-point factor with 15 fractional bits.
			int av = ConverterConstants.ALPHAS[a];
				
			out.write(a);
			out.write((r*av)>>15);
			out.write((g*av)>>15);
			out.write((b*av)>>15);
		}
		int pos = 0;
		while(pos<compressedImageLength){
			int start = pos;
			int color = compressedImage[pos++];
			int rl;
			// A pixel that ends its row is written alone as a literal run of length 1, with count
			// byte 128.
			if(pos%data.width==0){
				rl = 2;
			}else if(compressedImage[pos] == color){
				rl = 1;
				// The run grows while pixels match, up to 128 pixels and never past a row end;
				// writing pos-start-1 lets the decoder's d+1 restore the length.
				for(; pos<compressedImageLength && pos%data.width != 0
					&& pos-start<128 && compressedImage[pos] == color; pos++);
			}else{
				rl = 2;
				// color tracks the previous pixel, so the loop stops where two neighbouring pixels
				// are equal.
				for(; pos<compressedImageLength && pos%data.width != 0
					&& pos-start<128 && compressedImage[pos] != color; pos++)
					color = compressedImage[pos];
				// Backs off one pixel so that pixel starts the next run: A B C C is written as
				// 129, A, B, then a repeat run of C.
				--pos;
			}
			if(rl == 1){
				out.write(pos-start-1);
				out.write(color);
			}else{
				out.write(pos-start+127);
				do{
					// Writes pos-start indices, which matches the decoder's d-127.
					out.write(compressedImage[start++]);
				}while(start<pos);
			}
		}
	}
}
