/*
 * Decodes any image stream SWT's ImageData constructor can read and writes it as JCIF, passing the
 * source palette to the converter.
 */
package velsato.util.display.swt.jcifconverter;

import java.io.InputStream;
import java.io.OutputStream;

import velsato.util.display.ConvertException;

import org.eclipse.swt.graphics.ImageData;

/**
 * convenience of JCIFConverter
 */
public class StreamConvert {
	
	public static void convertToJCIF(InputStream in, OutputStream out, int version, int depth) throws ConvertException{
		ImageData imageData = new ImageData(in);
		JCIFConverter c = new JCIFConverter();
		c.setPalette(imageData.palette);
		// A version of -1 lets JCIFConverter pick vertical for depth 1, otherwise horizontal.
		c.writeJCIFfromImageData(imageData, out, version, depth);		
	}
}
