/*
 * Holds one square bitmap glyph: pixels indexed [x][y], a character code, and inclusive left and
 * right columns xoffl and xoffr that define its width. Equality compares only the code. center
 * shifts the used columns so the blank margins on both sides match, leaving xoffl and xoffr
 * unchanged.
 */
package velsato.util.display.swt.font;

public class Letter {
	public boolean[][] pixels;
	public int xoffl;
	public int xoffr;

	public int size;

	public int unicode;

	/**
	 * The default edges give width 0 for any size; size 16 gives xoffl 8 and xoffr 7.
	 */
	public Letter(int p_size, int p_character) {
		size = p_size;
		xoffl = p_size / 2;
		xoffr = p_size - xoffl - 1 - (((p_size) & 1) == 1 ? 1 : 0 );
		unicode = p_character;
		pixels = new boolean[p_size][p_size];
	}

	@Override
	public boolean equals(Object p_obj) {
		if (p_obj == this)
			return true;
		if (p_obj instanceof Letter) {
			if (((Letter) p_obj).getUnicode() == unicode)
				return true;
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Leftmost column with any set pixel, or -1 when the glyph is blank.
	 */
	public int findSmallestX() {
		for (int x = 0; x < size; x++)
			for (int y = 0; y < size; y++)
				if (pixels[x][y])
					return x;
		return -1;
	}

	public int findBiggestX() {
		for (int x = size - 1; x >= 0; x--)
			for (int y = 0; y < size; y++)
				if (pixels[x][y])
					return x;
		return -1;
	}

	public void center() {
		boolean[][] data = new boolean[size][size];
		int sx = findSmallestX();
		int bx = findBiggestX();
		if (sx == -1 || bx == -1)
			return;
		// Averages the two blank margins. Size 16, sx 2 and bx 9 give newsx (2 + 7) / 2 = 4,
		// leaving 4 blank columns on each side.
		int newsx = (sx + ((size - bx))) / 2;
		if (newsx == sx)
			return;
		for (int x = 0; x <= bx - sx; x++) {
			for (int y = 0; y < size; y++) {
				data[newsx + x][y] = pixels[x + sx][y];
			}
		}
		pixels = data;
	}

	public int getLeft() {
		return xoffl;
	}

	/**
	 * Returns the live array, so changes made through it alter this letter.
	 */
	public boolean[][] getPixels() {
		return pixels;
	}

	public int getRight() {
		return xoffr;
	}

	public int getUnicode() {
		return unicode;
	}

	public int getWidth() {
		return xoffr - xoffl + 1;
	}

	public void setLeft(int p_left) {
		xoffl = p_left;
	}

	/**
	 * Out-of-range coordinates are ignored.
	 */
	public void setPixel(int p_x, int p_y, boolean p_filled) {
		if (p_x >= 0 && p_x < size && p_y >= 0 && p_y < size)
			pixels[p_x][p_y] = p_filled;
	}

	public void setRight(int p_right) {
		xoffr = p_right;
	}
}
