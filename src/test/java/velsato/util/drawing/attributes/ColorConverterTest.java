package velsato.util.drawing.attributes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorConverterTest {

	@Test
	public void threeDigitHexIsExpanded() throws Exception {
		Color c = ColorConverter.deserializeColor("#F80");
		assertEquals(255, c.r);
		assertEquals(136, c.g);
		assertEquals(0, c.b);
	}
}
