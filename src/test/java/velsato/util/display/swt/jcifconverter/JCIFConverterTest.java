package velsato.util.display.swt.jcifconverter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class JCIFConverterTest {

	/** A half transparent pixel keeps its colour in a 16-bit JCIF file */
	@Test
	public void aHalfTransparentPixelKeepsItsColourAtDepth16() throws Exception {
		ImageData blue = new ImageData(1, 1, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		blue.setPixel(0, 0, 0x0000FF);
		blue.setAlpha(0, 0, 128);
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		new JCIFConverter().writeJCIFfromImageData(blue, file, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_16);

		// Five bits of blue are kept, so 255 reads back as 248.
		ImageData read = new JCIFConverter().readJCIFintoImageData(new ByteArrayInputStream(file.toByteArray()));

		assertEquals(new RGB(0, 0, 248), read.palette.getRGB(read.getPixel(0, 0)));
	}
}
