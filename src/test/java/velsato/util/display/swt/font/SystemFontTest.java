package velsato.util.display.swt.font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemFontTest {

	private static int setPixels(Letter letter) {
		int n = 0;
		for (int x = 0; x < letter.size; x++)
			for (int y = 0; y < letter.size; y++)
				if (letter.pixels[x][y])
					n++;
		return n;
	}

	@Test
	public void lettersAreTakenFromTheSystemFont() {
		SystemFont font = new SystemFont();
		Letter a = font.getLetter('A');
		assertTrue(setPixels(a) > 0);
		assertTrue(a.getWidth() > 0);
		Letter space = font.getLetter(' ');
		assertEquals(0, setPixels(space));
		assertTrue(space.getWidth() > 0);
		// Control codes stay empty: no pixels, no width.
		assertEquals(0, font.getLetter('\n').getWidth());
		assertTrue(font.getBaseLine() <= font.getSize());
	}
}
