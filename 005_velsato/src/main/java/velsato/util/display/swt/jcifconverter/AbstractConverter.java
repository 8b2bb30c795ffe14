/*
 * Converts between SWT ImageData and raw jcif byte streams, with subclasses supplying the codec
 * for each depth. deserialize stores the stream's available byte count in m_length and then
 * delegates to deserializeInternal. serialize delegates to serializeInternal and returns the same
 * stream. The static helpers give subclasses one pixel format: getARGB turns any indexed or direct
 * pixel into 0xAARRGGBB, and getRGB flattens that onto white.
 */
package velsato.util.display.swt.jcifconverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * A converter between swt image data and jcif streams
 * 
 */
public abstract class AbstractConverter {

	/**
	 * Shared palette state; each shown deserializer sets it to the palette of the image it just
	 * built.
	 */
	public PaletteData m_palette;
	
	/**
	 * Holds InputStream.available(), which may be less than the stream's full length.
	 */
	public int m_length;
	
	public PaletteData getPalette() {
		return m_palette;
	}

	public void setPalette(PaletteData palData) {
		m_palette = palData;
	}
		
	public ImageData deserialize(final InputStream is) throws IOException {
		m_length = is.available();
		return deserializeInternal(is);
	}
	
	public abstract ImageData deserializeInternal(final InputStream is) throws IOException ;
	
	public OutputStream serialize(final ImageData id,final OutputStream os) throws IOException {
		serializeInternal(id,os);
		return os;
	}
	
	public abstract void serializeInternal(final ImageData id,final OutputStream os) throws IOException;
		
	/**
	 * Sums the absolute difference of each channel, so results run from 0 to 1020; for example,
	 * 0xFF000000 against 0x00000000 gives 255. The byte cast plus 256 turns the sign-extended
	 * alpha back into 0–255.
	 */
	public static int getColorDifference(final int c1,final int c2) {
		int r1,g1,b1,a1,r2,g2,b2,a2;
		/* Implementation Equation: sum_{a,r,g,b} abs(pix1 - pix2) */
		a1 = (byte) ((c1 & 0xff000000) >> 24); if (a1 < 0) a1 = 256 + a1;
		r1 = (c1 & 0x00ff0000) >> 16;
		g1 = (c1 & 0x0000ff00) >> 8;
		b1 = (c1 & 0x000000ff);		
		a2 = (byte) ((c2 & 0xff000000) >> 24); if (a2 < 0) a2 = 256 + a2;
		r2 = (c2 & 0x00ff0000) >> 16; 
		g2 = (c2 & 0x0000ff00) >> 8;
		b2 = (c2 & 0x000000ff);
		return (Math.abs(r1 - r2)+Math.abs(g1 - g2)+Math.abs(b1 - b2) + Math.abs(a1 - a2));
	}	
	
	
	public static int getARGB(final ImageData id,final int x, final int y) {		
		final int pixel 	= id.getPixel(x,y);
		final RGB[] rgb 	= id.getRGBs();
		// Indexed images map the pixel through the RGB table; direct images keep the raw value for
		// the normalisation below.
		int rgba 			= (rgb != null ?
							 (rgb[pixel].red << 16 | rgb[pixel].green << 8 | rgb[pixel].blue) : pixel);		
		
		/* we need to normalize from RGB-DIRECT to RGB */
		if (id.palette.isDirect) {
			if (id.palette.redShift != -16 || id.palette.greenShift != -8 ||
				id.palette.blueShift != 0) {
				rgba = (
						((id.palette.redShift < 0 ? (rgba & id.palette.redMask) >> -id.palette.redShift : (rgba & id.palette.redMask) << id.palette.redShift) & 0xFF) << 16 |
				        ((id.palette.greenShift < 0 ? (rgba & id.palette.greenMask) >> -id.palette.greenShift : (rgba & id.palette.greenMask) << id.palette.greenShift) & 0xFF) << 8 |
				        ((id.palette.blueShift < 0 ? (rgba & id.palette.blueMask) >> -id.palette.blueShift : (rgba & id.palette.blueMask) << id.palette.blueShift) & 0xFF)
				);
			}
		}
		
		// Clears whatever the raw pixel held in the top byte (Converter_0_32 stores alpha there),
		// so only getAlpha supplies alpha.
		rgba &= 0x00FFFFFF;
		rgba |= (id.getAlpha(x,y) << 24);

		return rgba;
	}
	
	public static int getRGB(final ImageData id,final int x, final int y) {
		final int rgba 		= getARGB(id,x,y);
		// Composites over white: alpha 255 keeps the colour, and alpha 0 gives 0xFFFFFFFF.
		final float alpha 	= ((float) ((rgba >> 24) & 0xFF)) / 255.0f;
		return 0xFF000000 | 
		((int)(((rgba >> 16) & 0xFF)*alpha+255*(1.0f-alpha)) << 16) | 
		((int)(((rgba >> 8) & 0xFF)*alpha+255*(1.0f-alpha)) << 8) | 
		((int)(((rgba >> 0) & 0xFF)*alpha+255*(1.0f-alpha)) << 0);		
	}	
	
}
