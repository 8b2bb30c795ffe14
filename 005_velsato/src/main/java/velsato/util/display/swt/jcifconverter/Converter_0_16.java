package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * An imagedata-to-jcif(16bpp) converter
 * 
 */
public class Converter_0_16 extends AbstractConverter {

	public Converter_0_16() {
		super();
	}

	@Override
	public ImageData deserializeInternal(InputStream is) throws IOException {
		/* load out parameters of the jcif */
		ImageData id 		= null;
		// The header is width, then height, each a big-endian unsigned 16-bit value, so at most
		// 65535.
		int width 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);
		int height 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);

		id = new ImageData(width, height, 16, ConverterConstants.BIT16);

		/* read in alpha cannel */
		final byte[] alphas = new byte[height*width];

		int pixel;
		for (int y=0;y<id.height;y++) {

			/* hold transparent values */
			final byte[] transpixels = new byte[width];

			for (int x=0;x<id.width;x++) {
				/*
				 * Implementation Equation: 
				 * [PIXEL 16-bit] = [x:1 | R:5 | G:5 | B:5], the x bit is kept as alpha
				 */
				final int high = is.read() << 8;
				// Below, each 5-bit channel is widened to 8 bits by repeating its top 3 bits in
				// the low bits: 31 -> 248|7 = 255, 16 -> 128|4 = 132, 0 -> 0.
				pixel = high | is.read();

				/* cache alpha */
				transpixels[x] = (byte) ((high & 0x8000) != 0 ? 0xFF : 0x00);

				/* calc and set pixel */
				pixel = id.palette.getPixel(new RGB(
						(((pixel & 0x7C00) >> 7) | ((pixel & 0x7000) >> 12)), 
						((pixel & 0x03E0) >> 2) | ((pixel & 0x03E0) >> 7), 
						((pixel & 0x001F) << 3) | ((pixel & 0x001F) >> 2)
				));

				/* set */
				id.setPixel(x, y, pixel);
			}


			// Row y's alpha goes at offset y*width, the row-major layout of alphaData.
			System.arraycopy(transpixels, 0, alphas, (y*width), width);
		}	

		/* assign the multi-dim. alpha matrix */
		id.alphaData = alphas;
		// getPalette() then returns the palette of the most recently read image.
		super.m_palette = id.palette;
		
		return id;		
	}

	@Override
	public void serializeInternal(ImageData id, OutputStream os) throws IOException {

		// Pixels are written row by row, two bytes each, high byte first, the order
		// deserializeInternal reads.
		for (int y=0;y<id.height;y++) {
			for (int x=0;x<id.width;x++) {
				/* get pixel */
				final int rgba  = getARGB(id, x, y);

				// Only the top bit of the alpha factor is kept: it is the x bit, set for alpha 255.
				final int a 	= ConverterConstants.ALPHAS[rgba >> 24 & 0xFF] & 0x8000,
				r 				= (rgba >> 16) & 0xFF,
				g 				= (rgba >> 8) & 0xFF,
				b 				= (rgba &0xFF);

				// Keeps the top 5 bits of each channel, e.g. r = 255 gives 0xF8 << 7 = 0x7C00, the
				// BIT16 red mask.
				final int rgb =     a |                  
				((r & 0xF8) << 7) | 
				((g & 0xF8) << 2) | 
				((b & 0xF8) >> 3);


				/* write out */				
				os.write((byte) (rgb >> 8));
				os.write((byte) rgb);
			}
		}
	}

}
