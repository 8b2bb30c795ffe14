/*
 * Decodes a bitmap font from a byte array into Letter objects stored on the given Font. The type
 * code passed to the constructor picks one of three layouts. The two 16-bit layouts read a header,
 * a table of width and word-position entries, and column data packed into 16-bit words. The 8-bit
 * layout walks a fixed-depth binary tree of 128 glyphs, then a zero-terminated list of extra
 * characters. Header, table and glyph reads are range-checked first, so short or damaged data ends
 * parsing early instead of failing. The font's size must already be set, because it fixes the
 * square glyph grid.
 */
package velsato.util.display.swt.font;

public class FontLoadManager {

	private Font font;
	private byte[] data;

	/**
	 * Layout codes accepted by the constructor; code 3 has a 16-byte header that also sets the
	 * font's height, spacing, baseline, style and lined values.
	 */
	private final static int FONTFILE_16 = 1;
	private final static int FONTFILE_8 = 2;
	private final static int FONTFILE_16_V2 = 3;

	/**
	 * Edge length of every glyph grid, read from the font once in the constructor.
	 */
	private int fontsize;

	public FontLoadManager(Font p_font, int p_fontfiletype, byte[] p_data) {
		font = p_font;
		data = p_data;
		fontsize = font.getSize();
		switch (p_fontfiletype)
		{
		case FONTFILE_16:
			create16bitFont(FONTFILE_16);
			break;
		case FONTFILE_8:
			// The first two bytes give the length of the tree region that starts at offset 2, so
			// the extra-character list begins at add + 2.
			int add = getAddress(0);
			// Six levels of branching give 64 leaves of two glyphs each, which fills codes 0 to
			// 127 in tree order.
			parseTree(6, 2);
			createExtChars(add+2);
			break;
		case FONTFILE_16_V2:
			create16bitFont(FONTFILE_16_V2);
			break;
		default:
			break;
		}
	}

	/**
	 * Next code handed out by parseTree leaves; it only counts up, so the tree is walked once,
	 * left branch before right.
	 */
	private int letterindex = 0;

	private void create16bitFont(int p_type) {
		int datanum;
		int dataoffset;
		int topstart;
		int countofchars;
		int countofspecialchars;
		switch(p_type)
		{
		case FONTFILE_16:
			if (data.length < 8)
				return;
			// Number of 16-bit words per glyph column, rounded up; size 20 gives 2.
			datanum = ((fontsize + 15) >> 4);
			topstart = 8;
			// Stored positions count 16-bit words from topstart, and dataoffset is subtracted from
			// each before use.
			dataoffset = data[3] & 0xff;
			countofchars = ((data[4] & 0xff) << 8) | (data[5] & 0xff);
			countofspecialchars = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
			break;
		case FONTFILE_16_V2:
			if (data.length < 16)
				return;
			font.setHeight(((data[0] & 0xff) << 8) | (data[1] & 0xff));
			font.setSpacing(((data[2] & 0xff) << 8) | (data[3] & 0xff));
			font.setBaseLine(((data[4] & 0xff) << 8) | (data[5] & 0xff));
			font.setStyle(((data[6] & 0xff) << 8) | (data[7] & 0xff));
			font.setLined(((data[8] & 0xff) << 8) | (data[9] & 0xff));
			datanum = ((fontsize + 15 ) >> 4);
			topstart = 16;
			dataoffset = data[11] & 0xff;
			countofchars = ((data[12] & 0xff) << 8) | (data[13] & 0xff) & 0xffff;
			countofspecialchars = ((data[14] & 0xff) << 8) | (data[15] & 0xff) & 0xffff;
			break;
		default:
			return;
		}

		// Main table entry l describes code l in 4 bytes. A truncated table ends the loop, while a
		// bad entry skips only that glyph.
		for(int l=0;l<countofchars;l++)
		{
			if (!inData(topstart + l*4, 4))
				break;
			// 4 bytes per Char !
			// first 2 bytes are breite
			int breite = ((data[topstart + l*4+0] & 0xff) << 8) | (data[4*l + 1 + topstart] & 0xff) & 0xffff;
			//second 2 bytes are positon of data
			int bytegroups = ((((data[4*l + 2 + topstart] & 0xff) << 8) | (data[4*l + 3 + topstart] & 0xff)) & 0xffff ) - dataoffset;
			// Skip glyphs wider than the grid, or whose breite * datanum words would run past the
			// array.
			if (breite > fontsize || bytegroups < 0 || !inData(topstart + (bytegroups << 1), breite * datanum * 2))
				continue;
			String bits = "";
			// Each column becomes fontsize characters, most significant bit first: later words are
			// prepended, and the last word keeps only its low fontsize % 16 bits. For size 20,
			// word 1 gives 4 bits and then word 0 gives 16.
			for (int i = 0; i < breite; i++) {
				String bit2 = "";	
				for(int o=0; o<datanum; o++) {
					String bit = toBinaryShort(((data[topstart + ((bytegroups + i*datanum + o) << 1)] & 0xff) << 8) | (data[topstart + ((bytegroups + i*datanum + o) << 1) + 1] & 0xff) & 0xffff);
					
					if (fontsize % 16 != 0 && o == datanum - 1) {
						bit = bit.substring(16 - (fontsize % 16), 16);
					}
					bit2 = bit + bit2;
				}
				bits += bit2;
			}
			Letter m_letter;

			// Zero-width entries in the main table create no letter.
			if (breite > 0) {
				(m_letter = new Letter(fontsize, l)).setLeft((fontsize - breite) / 2);
				m_letter.setRight(fontsize - m_letter.getLeft() - 1 - (((fontsize - breite) & 1) == 1 ? 1 : 0 ));
				m_letter.unicode = l;
				// Character i lands in row fontsize-1-(i % fontsize), so row y ends up as bit y of
				// the packed column, in word y / 16.
				for (int i = 0; i < bits.length(); i++) {
					m_letter.pixels[m_letter.getLeft() + i / fontsize][fontsize - 1 - i % fontsize] = bits.charAt(i) != '0';
				}
				font.setLetter(m_letter);
			}
		}
				
		// Special entries follow the main table at 6 bytes each (code, width, position); unlike
		// main entries, zero-width specials are still stored.
		for(int l=0;l<countofspecialchars;l++)
		{
			if (!inData(topstart + countofchars*4+l*6, 6))
				break;
			int uni = ((data[topstart + countofchars*4+l*6+0] & 0xff) << 8) | (data[topstart + countofchars*4+l*6+1] & 0xff);
			int breite = ((data[topstart + countofchars*4+l*6+2] & 0xff) << 8) | (data[topstart + countofchars*4+l*6+3] & 0xff);
			//second 2 bytes are positon of data
			int bytegroups = ((((data[topstart + countofchars*4+l*6+4] & 0xff) << 8) | (data[topstart + countofchars*4+l*6+5] & 0xff)) & 0xffff ) - dataoffset;
			if (breite > fontsize || bytegroups < 0 || !inData(topstart + (bytegroups << 1), breite * datanum * 2))
				continue;
			Letter m_letter = new Letter(fontsize, uni);
			m_letter.setLeft((fontsize - breite) / 2);
			m_letter.setRight(fontsize - m_letter.getLeft() - 1 - (((fontsize - breite) & 1) == 1 ? 1 : 0 ));
			m_letter.unicode = uni;
			String bits = "";
			for (int i = 0; i < breite; i++) {
				String bit2 = "";	
				for(int o=0; o<datanum; o++) {
					String bit = toBinaryShort(((data[topstart + ((bytegroups + i*datanum + o) << 1)] & 0xff) << 8) | (data[topstart + ((bytegroups + i*datanum + o) << 1) + 1] & 0xff) & 0xffff);
					
					if (fontsize % 16 != 0 && o == datanum - 1) {
						bit = bit.substring(16 - (fontsize % 16), 16);
					}
					bit2 = bit + bit2;
				}
				bits += bit2;
			}
			for (int i = 0; i < bits.length(); i++) {
				m_letter.pixels[m_letter.getLeft() + i / fontsize][fontsize - 1 - i % fontsize] = bits.charAt(i) != '0';
			}
			font.setLetter(m_letter);
		}
	}

	/**
	 * Reads extra characters until a zero code or the end of data; getAddress returns 0 past the
	 * end, which also stops the loop.
	 */
	private void createExtChars(int p_index) {
		int ai = p_index;
		// each entry: 2 bytes unicode, 1 byte width, then the column bytes;
		// a unicode of 0 ends the list
		int uni = getAddress(ai);
		while (ai < data.length && uni != 0) {
			ai += 2;
			ai = createLetter(ai, uni);

			// createLetter returns data.length on truncated input, which ends the loop here.
			if (ai >= data.length)
				break;
			uni = getAddress(ai);
		}
	}

	/**
	 * Decodes one glyph at p_index: a width byte, then ceil(fontsize / 8) * width bytes. Returns
	 * the index just after the glyph, or data.length if it would not fit.
	 */
	private int createLetter(int p_index, int m_unicodechar) {
		int ai = p_index;
		if (!inData(ai, 1))
			return data.length;
		int breite = data[ai++] & 0xff;
		int hoeheofchar = ((fontsize + 7) / 8);
		int charbits = hoeheofchar * breite;
		if (!inData(ai, charbits))
			return data.length;
		Letter m_letter = new Letter(fontsize, m_unicodechar);
		// Zero width keeps the constructor's default edges.
		if (breite > 0) {
			m_letter.setLeft((fontsize - breite) / 2);
			m_letter.setRight(fontsize - m_letter.getLeft() - 1 - (((fontsize - breite) & 1) == 1 ? 1 : 0 ));
		}
		int bi = ai;
		for (int y = 0; y < fontsize; y++) {
			for (int x = 0; x < breite; x++) {
				// Each band of 8 rows holds one byte per column, with bit y % 8 as row y. For size
				// 12 and width 5, pixel (3, 10) is bit 2 of byte bi + 8.
				boolean b = (data[bi + x + y / 8 * breite] & 1 << y % 8) != 0;

				m_letter.setPixel(m_letter.getLeft() + x, y, b);
			}
		}
		ai += charbits;

		font.setLetter(m_letter);
		return ai;
	}

	/**
	 * Big-endian unsigned 16-bit value, or 0 when two bytes are not available.
	 */
	private int getAddress(int p_pos) {
		if (!inData(p_pos, 2))
			return 0;
		return ((data[p_pos] << 8) & 0xff00) | (0xff & data[p_pos + 1]);
	}

	private boolean inData(int p_start, int p_length) {
		// Comparing against data.length - p_length avoids adding two possibly large ints.
		return p_start >= 0 && p_length >= 0 && p_start <= data.length - p_length;
	}

	/**
	 * Inner levels read a 2-byte skip, then descend left at p_pos + 2 and right at p_pos + 2 +
	 * skip. Leaves decode two glyphs back to back; their end position is not needed because the
	 * parent supplies each leaf's start.
	 */
	private void parseTree(int p_depth, int p_pos) {
		if (p_depth > 0) {
			int address = getAddress(p_pos);
			p_pos += 2;
			parseTree(p_depth - 1, p_pos);
			parseTree(p_depth - 1, p_pos + address);
		} else {
			p_pos = createLetter(p_pos, letterindex++);
			p_pos = createLetter(p_pos, letterindex++);
		}
	}

	/**
	 * Pads to exactly 16 characters; callers pass values of at most 0xffff, so no trimming is
	 * needed.
	 */
	private String toBinaryShort(int mybyte) {
		String bit = Integer.toBinaryString(mybyte);
		while (bit.length() < 16) {
			bit = "0" + bit;
		}

		return bit;
	}
}
