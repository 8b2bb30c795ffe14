package velsato.util.display.swt.font;

import velsato.tools.PictureEdit.Glyph;
import velsato.tools.PictureEdit.StandardFont;

/**
 * The device's built-in font, 7 pixels high: the letters of the project's own 7-pixel font
 * (StandardFont) with their columns; the codes it has no glyph for stay empty.
 */
public class SystemFont extends Font {

	public SystemFont() {
		super(7, TYPE_UNKNOWN);
		StandardFont standard = new StandardFont();
		for (int code = 0; code < 256; code++) {
			Glyph glyph = standard.findEntry(code);
			if (glyph.getPixels() == null)
				continue;
			Letter letter = getLetter(code);
			letter.pixels = glyph.getPixels();
			letter.setLeft(glyph.start);
			letter.setRight(glyph.end);
		}
	}
}
