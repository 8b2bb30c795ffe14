package velsato.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Profile values of the format type "Hex" are saved as hex text and read back.
 */
public class HexTest {

	@Test
	public void aSavedNegativeIntReadsBack() {
		Hex hex = new Hex();
		String saved = hex.toString(Integer.valueOf(-2));

		assertEquals(Integer.valueOf(-2), hex.fromString(saved, int.class));
	}
}
