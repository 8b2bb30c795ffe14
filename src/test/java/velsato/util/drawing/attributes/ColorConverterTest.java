package velsato.util.drawing.attributes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import velsato.util.xml.XMLException;

import org.junit.Test;

public class ColorConverterTest {

	private static String rgb(Color c) {
		return c.r + "," + c.g + "," + c.b;
	}

	@Test
	public void colorsAreReadFromNamesHexAndRgb() throws Exception {
		assertEquals("255,0,0", rgb(ColorConverter.deserializeColor("Red")));
		assertEquals("0,16,42", rgb(ColorConverter.deserializeColor("#00102A")));
		assertEquals("1,2,3", rgb(ColorConverter.deserializeColor("rgb(1,2,3)")));
		assertNull(ColorConverter.deserializeColor("none"));
		try {
			ColorConverter.deserializeColor("bogus");
			fail("an unknown color was read");
		} catch (XMLException e) {
		}
	}

	@Test
	public void colorsAreWrittenAsNameElseHex() throws Exception {
		assertEquals("silver", ColorConverter.serializeColor(new Color(192, 192, 192)));
		assertEquals("#00102A", ColorConverter.serializeColor(new Color(0, 16, 42)));
	}
}
