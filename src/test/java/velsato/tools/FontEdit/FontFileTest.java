package velsato.tools.FontEdit;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * A file that is no .jcfd font, and the C source the editor exports.
 */
public class FontFileTest {

	private static FontDocument font() {
		FontDocument font = new FontDocument("tiny", 8, 5, 1);
		Glyph a = font.glyphByCode('A');
		a.setEnabled(true);
		a.setStartRow(1);
		a.setEndRow(3);
		a.setPixel(1, 0, true);
		a.setPixel(2, 1, true);
		a.setPixel(3, 7, true);
		Glyph high = font.glyphByCode(200);
		high.setEnabled(true);
		high.setPixel(4, 4, true);
		font.addGlyph((short) 0x141);
		font.selectedGlyph.setPixel(0, 5, true);
		return font;
	}

	@Test(expected = IOException.class)
	public void openRefusesAFileThatIsNoFont() throws IOException {
		EditorContext.decode("text", "a plain text file".getBytes());
	}

	@Test
	public void cExportOfAKnownGlyph() {
		String source = new String(new FontExporter(font(), 2).exportNamed("tiny", 0));
		assertTrue(source.startsWith("// Name: tiny\n// Size: 8\n"));
		// 'A' is 3 columns wide, its data after the 264 bytes of the table and 2 unicode entries;
		// its bits: column 1 row 0, column 2 row 1, column 3 row 7; the unicode glyphs follow
		assertTrue(source.contains("0003,010e,\t\t// A\n"));
		assertTrue(source.contains("\t// A\n\t0001,0002,0080,\n"));
		assertTrue(source.endsWith("};\n"));
	}

	@Test
	public void cExportWithoutUnicodeGlyphsSeparatesItsLetters() {
		FontDocument font = new FontDocument("tiny", 8, 5, 1);
		for (char c = 'A'; c <= 'B'; c++) {
			Glyph glyph = font.glyphByCode(c);
			glyph.setEnabled(true);
			glyph.setStartRow(1);
			glyph.setEndRow(1);
			glyph.setPixel(1, 0, true);
		}
		String source = new String(new FontExporter(font, 2).exportNamed("tiny", 0));
		assertTrue(source.endsWith("\t// A\n\t0001,\n\t// B\n\t0001\n};\n"));
	}
}
