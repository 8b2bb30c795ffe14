package velsato.util.display.awt.jcifconverter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import velsato.util.display.ConvertException;

public class JCIFConverterTest {

	private static BufferedImage roundTrip(BufferedImage image, int version, int depth) throws ConvertException {
		return roundTrip(new JCIFConverter(), image, version, depth);
	}

	private static BufferedImage roundTrip(JCIFConverter writer, BufferedImage image, int version, int depth)
			throws ConvertException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writer.writeJCIFfromImageData(image, out, version, depth);
		JCIFConverter reader = new JCIFConverter();
		BufferedImage read = reader.readJCIFintoImageData(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(depth, reader.getDepth());
		assertEquals(image.getWidth(), read.getWidth());
		assertEquals(image.getHeight(), read.getHeight());
		return read;
	}

	@Test
	public void oneBitPictureComesBackPixelForPixel() throws Exception {
		// 10 rows: the second band of 8 rows is only partly used.
		BufferedImage image = new BufferedImage(7, 10, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 7; x++)
				image.setRGB(x, y, (x + y) % 3 == 0 ? 0x000000 : 0xffffff);
		BufferedImage read = roundTrip(image, JCIFConverter.VERSION_VERTICAL, JCIFConverter.DEPTH_1);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 7; x++)
				assertEquals("pixel " + x + "," + y, image.getRGB(x, y) & 0xffffff, read.getRGB(x, y) & 0xffffff);
	}

	@Test
	public void fourBitPictureWithItsOwnPaletteComesBackPackedAndUnpacked() throws Exception {
		byte[] red = new byte[16], green = new byte[16], blue = new byte[16];
		for (int i = 0; i < 16; i++) {
			red[i] = (byte) (i * 16);
			green[i] = (byte) (255 - i * 16);
			blue[i] = (byte) (i * 8);
		}
		IndexColorModel palette = new IndexColorModel(4, 16, red, green, blue);
		// The converter takes each pixel's palette index from the low four bits; odd width.
		BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 5; x++)
				image.setRGB(x, y, (x * 3 + y * 5) % 16);
		boolean[] packed = { true, false };
		for (int p = 0; p < packed.length; p++) {
			JCIFConverter writer = new JCIFConverter();
			writer.setPalette(palette);
			writer.setPacked(packed[p]);
			BufferedImage read = roundTrip(writer, image, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_4);
			for (int y = 0; y < 3; y++)
				for (int x = 0; x < 5; x++)
					assertEquals("packed " + packed[p] + " pixel " + x + "," + y, palette.getRGB((x * 3 + y * 5) % 16),
							read.getRGB(x, y));
		}
	}

	@Test
	public void trueColourPictureComesBackWithTransparencyOverWhite() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, 0xff123456);
		image.setRGB(1, 0, 0x00000000);
		image.setRGB(2, 1, 0xffabcdef);
		BufferedImage read = roundTrip(image, JCIFConverter.VERSION_HORIZONTAL, JCIFConverter.DEPTH_24);
		assertEquals(0x123456, read.getRGB(0, 0) & 0xffffff);
		assertEquals(0xffffff, read.getRGB(1, 0) & 0xffffff);
		assertEquals(0xabcdef, read.getRGB(2, 1) & 0xffffff);
	}

	@Test
	public void otherDataIsNoPicture() throws Exception {
		try {
			new JCIFConverter().readJCIFintoImageData(new ByteArrayInputStream("GIF89a".getBytes()));
			fail();
		} catch (ConvertException expected) {
		}
		try {
			new JCIFConverter().writeJCIFfromImageData(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB),
					new ByteArrayOutputStream(), JCIFConverter.VERSION_VERTICAL, JCIFConverter.DEPTH_8);
			fail();
		} catch (ConvertException expected) {
		}
	}
}
