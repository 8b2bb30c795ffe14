package velsato.util.display.swt;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import velsato.util.display.awt.jcifconverter.JCIFConverter;

public class ImageFormatPreviewerTest {

	/** A 4-bit picture saved with the fixed palette is previewed with its size, not the placeholder */
	@Test
	public void aFourBitPictureWithTheFixedPaletteIsShown() throws Exception {
		BufferedImage indices = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 2; y++)
			for (int x = 0; x < 3; x++)
				indices.setRGB(x, y, 9);
		File file = File.createTempFile("fixed", ".jcif");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		JCIFConverter converter = new JCIFConverter();
		converter.setPacked(true);
		converter.writeJCIFfromImageData(indices, out, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_4);
		out.close();
		Shell shell = new Shell();
		try {
			// No registered format is of category "image", so the format check is left out here.
			ImageFormatPreviewer previewer = new ImageFormatPreviewer(shell, 0, null) {
				public void checkFormat() {
				}
			};
			previewer.setFile(file);
			assertEquals(ImageFormatPreviewer.m_resourceBundle.getString("width") + ": 3",
					((Label) previewer.getChildren()[1]).getText());
		} finally {
			shell.dispose();
		}
	}
}
