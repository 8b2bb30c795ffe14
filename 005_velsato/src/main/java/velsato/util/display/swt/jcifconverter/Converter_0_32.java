package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;

/**
 * An imagedata-to-jcif(32bpp) converter
 * 
 */
public class Converter_0_32 extends AbstractConverter {

	public Converter_0_32() {
		super();
	}

	@Override
	public ImageData deserializeInternal(InputStream is) throws IOException {
		/* load out parameters of the jcif */
		ImageData id 		= null;		
		int width 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);
		int height 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);

		id = new ImageData(width, height, 32,ConverterConstants.BIT32);

		/* read in alpha cannel */
		final byte[] alphas = new byte[height*width];

		int pixel;
		for (int y=0;y<id.height;y++) {

			/* hold transparent values */
			final byte[] transpixels = new byte[width];

			// Each pixel is four bytes: A, R, G, B. Alpha also lands in the pixel's top byte,
			// outside every BIT32 mask. getARGB drops it and reads alphaData instead.
			for (int x=0;x<id.width;x++) {
				/*
				 * Implementation Equation: 
				 * [PIXEL 32-bit] = [A:8 | R:8 | G:8 | B:8]
				 */
				final int a   		= is.read();
				final int r 		= is.read();
				final int g 		= is.read();
				final int b 		= is.read();

				/* cache alpha */
				transpixels[x]     = (byte)a;

				/* calc and set pixel */
				pixel = (a << 24) + (r << 16) + (g << 8) + b;	
				
				/* write back */
				id.setPixel(x,y,pixel);
			}


			System.arraycopy(transpixels, 0, alphas, (y*width), width);
		}	

		/* assign the multi-dim. alpha matrix */
		id.alphaData = alphas;
		super.m_palette = id.palette;
		
		return id;		
	}

	@Override
	public void serializeInternal(ImageData id, OutputStream os) throws IOException {

		for (int y=0;y<id.height;y++) {
			for (int x=0;x<id.width;x++) {
				/* get pixel */
				final int rgba  = getARGB(id, x, y);

				// The unsigned shift yields alpha 0..255 without masking, always a valid ALPHAS
				// index.
				final int
				a 				= rgba >>> 24,
				r 				= (rgba >> 16) & 0xFF,
				g 				= (rgba >> 8) & 0xFF,
				b 				= (rgba & 0xFF);

				/* calculate alpha */
				final int adj 	= ConverterConstants.ALPHAS[a];
					
				/* 
				 * set pixel:
				 * [PIXEL 32-bit] = [A:8 | R:8 | G:8 | B:8]
				 */
				
				/* adjust color to match alpha */
				os.write(a);
				// Colours are written premultiplied by alpha. With a = 128, r = 200 gives
				// 200*16448 >> 15 = 100; a = 255 leaves r unchanged. Results stay within 0..255.
				os.write((r*adj) >> 15);
				os.write((g*adj) >> 15);
				os.write((b*adj) >> 15);				
			}
		}
	}

}
