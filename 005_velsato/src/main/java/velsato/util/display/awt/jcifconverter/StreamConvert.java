package velsato.util.display.awt.jcifconverter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import velsato.util.display.ConvertException;

/**
 * Provides Static helper methods for converting 
 * data from one format to our proprietary format 
 * and backwards just using InputStreams and OutputStreams
 * 
 */
public class StreamConvert {
	
	public static void convertToJCIF(InputStream is, OutputStream os, int version, int depth) throws ConvertException {

		BufferedImage bi;
		try {
			bi = ImageIO.read(is);
			if (bi == null) {
				throw new IOException("No image reader could decode the input stream");
			}
		} catch (IOException e) {
			throw new ConvertException(e);
		}
		JCIFConverter cv = new JCIFConverter();
		cv.setPalette(bi.getColorModel());
		cv.writeJCIFfromImageData(bi, os, version, depth);
	}

}
