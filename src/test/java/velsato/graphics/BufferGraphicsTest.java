package velsato.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import velsato.io.Resource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BufferGraphicsTest {

	private static final int RED = 0xFFFF0000;
	private static final int GREEN = 0xFF00FF00;
	private static final int BLUE = 0xFF0000FF;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void copyFromDrawsTheSourcePixelsAtTheDestination() {
		BufferGraphics source = new BufferGraphics(new BufferedImage(4, 4));
		source.setColor(RED);
		source.setPixel(1, 1);
		BufferGraphics target = new BufferGraphics(new BufferedImage(4, 4));
		target.setColor(GREEN);
		target.setPixel(3, 3);

		target.copyFrom(source, 1, 1, 2, 2, 2, 2);

		assertEquals(RED, target.getPixel(2, 2));
		assertEquals("transparent source pixels leave the target as it is", GREEN, target.getPixel(3, 3));
		assertEquals(0, target.getPixel(1, 1));
	}

	@Test
	public void copyAreaReadsTheAreaBeforeItOverwritesIt() {
		BufferGraphics g = new BufferGraphics(new BufferedImage(4, 1));
		int[] colors = { RED, GREEN, BLUE };
		for (int x = 0; x < colors.length; x++) {
			g.setColor(colors[x]);
			g.setPixel(x, 0);
		}

		g.copyArea(0, 0, 3, 1, 1, 0);

		assertEquals(RED, g.getPixel(0, 0));
		assertEquals(RED, g.getPixel(1, 0));
		assertEquals(GREEN, g.getPixel(2, 0));
		assertEquals(BLUE, g.getPixel(3, 0));
	}

	@Test
	public void theStandardFontWritesRowsOf7PixelsNarrowEnoughFor22CharactersOf128() {
		// the last row of the 128x64 display that velsato.system.Download writes
		BufferGraphics g = new BufferGraphics(new BufferedImage(128, 64));
		g.setColor(RED);
		int width = g.drawString("parameters: 115200 8N1", 0, 0);

		assertTrue("width " + width, width <= 128);
		assertEquals("the stem of p", RED, g.getPixel(0, 6));
		for (int x = 0; x < 128; x++) {
			assertNotEquals("below the row, x " + x, RED, g.getPixel(x, 7));
		}
	}

	@Test(timeout = 20000)
	public void anEightBitImageWhoseDataEndsEarlyIsDrawnAsFarAsItGoes() throws Exception {
		// JCIF, version 0, 8 bits, 2 x 2 pixels, a palette of one red entry, then a run of one
		// pixel: the data ends before the other three pixels
		File image = folder.newFile("short.jcif");
		Files.write(image.toPath(), new byte[] { 'J', 'C', 'I', 'F', 0, 0, 0, 8, 0, 2, 0, 2,
				0, 0, 0, 0, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0 });
		BufferGraphics g = new BufferGraphics(new BufferedImage(2, 2));

		g.drawImage(new Resource(image.getPath()), 0, 0, -1, -1, 0, 0);

		assertEquals(RED, g.getPixel(0, 0));
		assertEquals(0, g.getPixel(1, 1));
	}
}
