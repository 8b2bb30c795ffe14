/*
 * Reads and writes 24-bit jcif pixels. deserializeInternal takes a big-endian 16-bit width and
 * height, then reads three bytes (red, green, blue) per pixel, row by row, into a BIT24 ImageData.
 * serializeInternal writes three bytes per pixel from getRGB, so any alpha is blended onto white
 * rather than stored.
 */
package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * An imagedata-to-jcif(24bpp) converter
 * 
 */
public class Converter_0_24 extends AbstractConverter {

	public Converter_0_24() {
		super();
	}

	@Override
	public ImageData deserializeInternal(InputStream is) throws IOException {
		/* load out parameters of the jcif */
		ImageData id 		= null;		
		// Two big-endian bytes each, so 0x01 0x2C gives 300; the & 0xFF turns an end-of-stream -1
		// into 0xFF.
		final int width 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);
		final int height 			= ((is.read() & 0x000000FF) << 8) | (is.read() & 0x000000FF);

		id = new ImageData(width, height, 24,ConverterConstants.BIT24);

		/* read in alpha cannel */
		final byte[] alphas = new byte[height*width];

		for (int y=0;y<id.height;y++) {

			/* hold transparent values */
			final byte[] transpixels = new byte[width];

			for (int x=0;x<id.width;x++) {
				final int r 		= is.read();
				final int g 		= is.read();
				final int b 		= is.read();

				/* write back */
				id.setPixel(x,y,ConverterConstants.BIT24.getPixel(new RGB(r,g,b)));
			}


			System.arraycopy(transpixels, 0, alphas, (y*width), width);
		}	

		super.m_palette = id.palette;
		
		return id;		
	}

	@Override
	public void serializeInternal(ImageData id, OutputStream os) throws IOException {

		for (int y=0;y<id.height;y++) {
			for (int x=0;x<id.width;x++) {
				/* get pixel */
				final int rgb  = getRGB(id, x, y);
				
				/* write out */				
				os.write((byte)((rgb >> 16) & 0xFF));
				os.write((byte)((rgb >> 8) & 0xFF));
				os.write((byte)((rgb >> 0) & 0xFF));
			}
		}
	}

}
