package velsato.tools.FontEdit;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * This class represents a character glyph as a two-dimensional boolean array.
 */
public final class Glyph {
	public boolean [][] pixels, scratchPixels;
	public int size;
	public int startRow, endRow;
	/**
	 * -1 means nothing can be undone; otherwise this is the slot of the latest snapshot that undo
	 * restores.
	 */
	public int historyIndex = -1;
	
	public int charCode;
	/**
	 * Shared by all glyphs. A change applies to pushHistory calls on existing glyphs as well.
	 */
	public static int historyLimit = 5;
	public Vector history = new Vector(historyLimit);
	public boolean canUndo = false;
	public boolean canRedo = false;
	
	public boolean enabled = false;
	public boolean modified = false;
	public Image preview = null;
	
	/** Cached preview rendering, to avoid re-rasterizing it all the time. */
	private BufferedImage scaledCache = null;
	private int cachedSize = -1;
	
	public int offsetX = 0;
	public int offsetY = 0;

	/** Font used for determining if a character is suitable for the UI. */
	private static Font displayFont = null;
	
	/** Creates a square glyph of given <code>size</code>. */
	public Glyph(int size, int charCode) {
		this.size = size;
		startRow = 0;
		// A new glyph uses every row of its grid.
		endRow = size - 1;
		this.charCode = charCode;
		scaledCache = null;
	}

	/** Returns the number of rows in the enabled glyph. */
	public final int getRowCount() {
		if (!enabled) {return 0;}
		return endRow - startRow + 1;
	}

	/** Returns the number of bytes needed to represent the enabled glyph. */
	public final int getByteCount(int bitFactor) {
		if (!enabled) {return 0;}
		// Columns round up: size 10 with bitFactor 8 gives 2 columns, and 12 rows then need 24
		// bytes.
		int columns = (size + (bitFactor - 1)) / bitFactor;
		int rows = endRow - startRow + 1;
		return rows * columns;
	}

	/** Returns the enabled glyph rows as a packed byte array. */	
	public final byte [] packRows() {
		if (!enabled) {return new byte [0];}
		// one byte holds 8 pixels of a row, for every row in the range
		int stride = (size + 7) / 8;
		int rowsToUse = endRow - startRow + 1;
		byte [] bytes = new byte [stride * rowsToUse];
		// Zero rows (endRow == startRow - 1) give an empty array.
		if (bytes.length == 0) {
			return bytes;
		}
		
		for (int x = 0; x < size; x++) {
			for (int y = startRow; y <= endRow; y++) {
				// Bytes are grouped in bands of 8 pixel columns, with all rows of band 0 first,
				// and the least significant bit is the leftmost column. Example with size 10 and
				// 12 rows: x = 9, y = startRow + 3 goes to index 3 + 12 = 15, bit 1.
				int ix = (y - startRow) + (x / 8) * rowsToUse;
				int mask = (pixels[y][x]) ? 1 << (x % 8) : 0;
				bytes[ix] |= mask;
			}
		}
		return bytes;
	}

	/**
	 * Produces a 2-digit hexadecimal number from a byte where the "$"
	 * prefix is used instead of "0x" for the notation.
	 */
	private static String toHex(byte n) {
		// Masking prevents sign extension: byte -1 gives "$FF", not a negative value.
		String s = Integer.toHexString(n & 0xFF);
		if (s.length() == 1) s = "0" + s;
		return "$" + s.toUpperCase();
	}
	
	/**
	 * Returns the enabled glyph as the row count followed by a series
	 * of byte values expressed as hexadecimal values separated by commas.
	 * @param includeChar Prepends the item with the character code.
	 */
	public final String toCSource(boolean includeChar) {
		String s = "";
		if (includeChar) {
			// High byte first: code 0x0141 gives "$01, $41, ".
			s = toHex((byte)(charCode >> 8 & 0xFF)) + ", "
			+ toHex((byte)(charCode & 0xFF)) + ", ";
		}
		// A disabled glyph is written as a zero row count only.
		if (!enabled) {return s + "$00";}

		int stride = (size + 7) / 8;
		int rowsToUse = getRowCount();
		byte [] bytes = new byte [stride * rowsToUse];
		
		// The row count is stored in one byte, so more than 255 rows wrap.
		s += toHex((byte)rowsToUse);
		// This return also keeps the last-byte append below from indexing an empty array.
		if (rowsToUse == 0) {return s;}
		s += ",  ";
		
		// rasterize the enabled glyph
		for (int x = 0; x < size; x++) {
			for (int y = startRow; y <= endRow; y++) {
				int ix = (y - startRow) + (x / 8) * rowsToUse;
				int mask = (pixels[y][x]) ? 1 << (x % 8) : 0;
				bytes[ix] |= mask;
			}
		}
		// convert the enabled glyph to hex values
		for (int i = 0; i < bytes.length - 1; i++) {
			s = s + toHex(bytes[i]);
			s = s + ", ";
		}
		// append last byte without the trailing comma
		s = s + toHex(bytes[bytes.length-1]);

		return s;
	}

	public static void setHistoryLimit(int max) {
		historyLimit = max;
	}
	
	public static void setDisplayFont(Font font) {
		displayFont = font;
	}
	
	public final void setPreview(Image img) {
		preview = img;
		scaledCache = null; // rendering must be made anew
	}
	
	public final BufferedImage renderPreview(int targetSize) {
		// The rendering is reused while targetSize stays the same; setPreview and pixel edits
		// clear it.
		if (scaledCache == null || cachedSize != targetSize) {
			boolean needReduce = false;
			double dx = 0, dy = 0;
			int w = 0, h = 0;
			cachedSize = targetSize;
			// Only reduction is done. Glyphs not larger than the target are drawn 1:1 at their own
			// size.
			if (size > targetSize) {
				needReduce = true;
				// Example: size 16 with target 8 maps each source pixel to 0.5 destination pixels.
				dx = dy = (double) targetSize / size;
				w = h = targetSize;
			}
			else {
				w = h = size;
			}
			scaledCache = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			int white = Color.white.getRGB();
			// create white background
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					scaledCache.setRGB(x, y, white);
				}
			}
	
			if (enabled) {
				int srcX = 0, srcY = 0;
				double dstX = 0, dstY = 0;
				// srcX advances fastest and wraps at size, so the walk assumes a square grid.
				for (int i = 0, max = pixels.length * pixels[0].length; i < max; i++) {
					double dstX2 = dstX + dx;
					double dstY2 = dstY + dy;
					if (pixels[srcX][srcY]) {
						if (needReduce) {
							// calculate weighted values
							int x0 = (int) dstX, y0 = (int) dstY;
							int x1 = (int) dstX2, y1 = (int) dstY2;
							boolean okY0 = (y0 >= 0 && y0 < h);
							boolean okY1;
							double weightX0, weightX1;
							double weightY0, weightY1;
							// A source pixel covers [dstX, dstX2). If this span crosses a pixel
							// boundary, its coverage is split between both pixels. Example: dstX
							// 0.75 with dx 0.5 gives weights 0.25 and 0.25.
							if (x1 != x0) {
								weightX0 = x1 - dstX;
								weightX1 = dstX2 - x1; 
							}
							else {
								weightX0 = dx;
								weightX1 = 0;
							}
							if (y1 != y0) {
								weightY0 = y1 - dstY;
								weightY1 = dstY2 - y1;
								okY1 = (y1 >= 0 && y1 < h);
							}
							else {
								weightY0 = dy;
								weightY1 = 0;
								okY1 = false;
							}
							// plot point on both x and y reduced values
							if (x0 >= 0 && x0 < w) {
								if (okY0) {
									// Darkness accumulates: the existing grey level (blue channel)
									// plus the new coverage. f is the resulting brightness,
									// clamped at black.
									int c = 255 - (scaledCache.getRGB(x0,y0) & 0x0000FF);
									float f = (float) (1 - ((weightX0 * weightY0) + (c / 255.0)));
									if (f < 0) {f = 0;}
									scaledCache.setRGB(x0, y0, new Color(f, f, f).getRGB());
								}
								if (okY1) {
									int c = 255 - (scaledCache.getRGB(x0,y1) & 0x0000FF);
									float f = (float) (1 - ((weightX0 * weightY1) + (c / 255.0)));
									if (f < 0) {f = 0;}
									scaledCache.setRGB(x0, y1, new Color(f, f, f).getRGB());
								}
							}
							if (x1 != x0 && x1 >= 0 && x1 < w) {
								if (okY0) {
									int c = 255 - (scaledCache.getRGB(x1,y0) & 0x0000FF);
									float f = (float) (1 - ((weightX1 * weightY0) + (c / 255.0)));
									if (f < 0) {f = 0;}
									scaledCache.setRGB(x1, y0, new Color(f, f, f).getRGB());
								}
								if (okY1) {
									int c = 255 - (scaledCache.getRGB(x1,y1) & 0x0000FF);
									float f = (float) (1 - ((weightX1 * weightY1) + (c / 255.0)));
									if (f < 0) {f = 0;}
									scaledCache.setRGB(x1, y1, new Color(f, f, f).getRGB());
								}
							}
						}
						else {
							int black = Color.black.getRGB();
							scaledCache.setRGB(srcX, srcY, black);
						}
					}
					// update state of index pointers
					if (srcX < size - 1) {
						srcX++;
						dstX = dstX2;
					}
					else {
						srcX = 0;
						dstX = 0;
						srcY++;
						dstY = dstY2;
					}
				}
			}
		}
		return scaledCache;
	}
	
	public final boolean equals(Object obj) {
		if (obj == null) {return false;}
		if (obj instanceof Glyph) {
			// Glyphs compare equal by character code alone, whatever their pixels.
			if (((Glyph) obj).charCode == this.charCode) {return true;}
			else {return false;}
		}
		else {return false;}
	}
	
	/** Sets the first line where the character display data begins. */
	public final void setStartRow(int row) {
		startRow = row;
		// Changing the row range drops the preview image, not the scaled rendering.
		preview = null;
	}
	
	/** Sets the last line where the character display data ends. */
	public final void setEndRow(int row) {
		endRow = row;
		preview = null;
	}
	
	/**
	 * Returns the first row of this glyph which has at least one pixel with
	 * a logical <code>true</code> value.
	 * <br>Returns -1 if the glyph is empty, indicating the whole area as free
	 * space.
	 */
	public final int findFirstRow() {
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < size; j++) {
				if (pixels[i][j]) {return i;}
			}
		}
		return -1;
	}
	
	/**
	 * Returns the last row of this glyph which has at least one pixel with
	 * a logical <code>true</code> value.
	 * <br>Returns -1 if the glyph is empty, indicating the whole area as free
	 * space.
	 */
	public final int findLastRow() {
		for (int i = size-1; i >= 0; i--) {
			for (int j = 0; j < size; j++) {
				if (pixels[i][j]) {return i;}
			}
		}
		return -1;
	}
	
	/**
	 * Modifies the enabled glyph pixels so that they are placed in the middle of
	 * the grid, and the amount of space is equal on both sides.
	 */
	public final void centerVertically() {
		boolean [][] newPixels = new boolean [size][size];
		int first = findFirstRow();
		int last = findLastRow();
		if (first == -1 || last == -1) {return;} // empty grid cannot be centered
		// Example: size 16, first 2, last 9 give (2 + 7) / 2 = 4. Rows 2..9 move to 4..11, leaving
		// 4 free rows on each side. Rows outside first..last are empty, so nothing is lost.
		int center = (first + (size - last)) / 2;
		if (center == first) {return;} // already centered
		for (int y = 0; y <= last-first; y++) {
			for (int x = 0; x < size; x++) {
				newPixels[center+y][x] = pixels[y+first][x];
			}
		}
		pixels = newPixels;
		scaledCache = null; // pixel data modified: make new to be rendered
	}
	
	public final void setEnabled(boolean enable) {
		// The pixel grid is allocated only on the first enable and is kept when disabling, so
		// re-enabling restores the drawing.
		if (enabled == enable) {return;}
		enabled = enable;
		if (enable && pixels == null) {
			pixels = new boolean [size][size];
			boolean [][] scratch = new boolean [size][size];
			for (int i = 0; i < size * size; i++) {
				pixels[i % size][i / size] = false;
				scratch[i % size][i / size] = false;
			}
		}
		scaledCache = null; // grid modified: make new preview
	}
	
	/**
	 * Copies data from a 2-dimensional boolean array to a destination array.
	 * If the destination array is null or smaller than the source array,
	 * it is replaced by a new array of the source size. Any data which
	 * does not fit in the destination array, is discarded. Returns a handle
	 * to the destination array.
	 */
	private static boolean [][] copyGrid(boolean [][] toCopyFrom, boolean [][] toCopyTo) {
		// The source must have at least one column. A destination at least as large is reused as
		// is.
		int srcWidth = toCopyFrom.length;
		int srcHeight = toCopyFrom[0].length;
		int dstWidth;
		int dstHeight;
		if (toCopyTo == null
			|| toCopyTo.length < srcWidth
			|| toCopyTo[0].length < srcHeight) {
			toCopyTo = new boolean [srcWidth][srcHeight];
		}
		dstWidth = toCopyTo.length;
		dstHeight = toCopyTo[0].length;
		for (int i = 0; i < srcWidth; i++) {
			for (int j = 0; j < srcHeight; j++) {
				if (i < dstWidth && j < dstHeight) {
					toCopyTo[i][j] = toCopyFrom[i][j];
				}
			}
		}
		return toCopyTo;
	}
	
	public final void pushHistory() {
		if (!enabled) {return;}
		boolean [][] tmpGrid = null;
		tmpGrid = new boolean [size][size];
		canUndo = true; // can undo after pushing this copy of the data
		tmpGrid = copyGrid(pixels, tmpGrid);
		// A push after an undo drops the redo entries beyond the current slot. At the limit the
		// oldest entry is dropped and the index stays, e.g. limit 5 keeps the new entry at slot 4.
		int last = history.size();
		if (last > historyIndex + 1) {
			// discard the redo entries beyond the current position
			history.setSize(historyIndex + 1);
		}
		if (history.size() >= historyLimit) {
			history.removeElementAt(0);
		}
		else {
			historyIndex++;
		}
		canRedo = false; // cannot redo on top of the new item
		// store the copy of the current pixel array
		history.addElement(tmpGrid);
	}
	
	public final void redo() {
		if (!enabled) {return;}
		preview = null;
		scaledCache = null; // pixel data modified: make new to be rendered
		if (!canRedo || historyIndex >= history.size() - 1) {
			canRedo = false;
		}
		else {
			canUndo = true;
			historyIndex++;
			boolean [][] tmpGrid = pixels;
			pixels = (boolean [][]) history.elementAt(historyIndex);
			// Undo and redo swap states, so each slot toggles between the two versions.
			history.set(historyIndex, tmpGrid); // keep the replaced state for later restore
		}
		if (historyIndex >= history.size() - 1) {
			// can't redo beyond the end of the history vector
			canRedo = false;
			// Clamped so the index never passes the last stored snapshot.
			historyIndex = history.size() - 1;
		}
	}
	
	public final void undo() {
		if (!enabled) {return;}
		preview = null;
		scaledCache = null; // pixel data modified: make new to be rendered
		if (historyIndex >= 0) {
			canRedo = true;
			// save current state for redo
			boolean [][] tmpGrid = pixels;
			// select latest visible history item for editing
			pixels = (boolean [][]) history.elementAt(historyIndex);
			history.set(historyIndex, tmpGrid); // keep the replaced state for later restore
			historyIndex--;
		}
		if (historyIndex < 0) {canUndo = false;}
	}
	
	public final boolean [][] getPixels() {
		if (!enabled) {return null;}
		return pixels;
	}

	public final void setPixel(int x, int y, boolean flag) {
		if (!enabled) {return;}
		// Out-of-range coordinates are ignored, but the rendering is still invalidated.
		if (x >= 0 && x < size
			&& y >= 0 && y < size
		) {
			pixels[x][y] = flag;
		}
		scaledCache = null; // pixel data modified: make new to be rendered
	}
	
	/** Returns the printable rendition of the Unicode character code. */
	public final String toString() {
		boolean printable = false;
		if (displayFont == null) {
			// Without a display font, only Latin-1 counts as printable, excluding the control
			// ranges 0-31 and 127-159.
			printable = (charCode >= ' '
			&& (charCode < 127 || charCode >= 160)
			&& charCode <= 255);
		}
		else {
			printable = displayFont.canDisplay((char)charCode);
		}
		if (!printable) {
			String s = Integer.toHexString(charCode & 0x0000FFFF);
			// Padded to 4 hex digits, e.g. code 0x9F gives the suffix "009f".
			while (s.length() < 4) {s = '0' + s;}
			return "\\u" + s;
		}
		else {
			return String.valueOf((char)charCode);
		}
	}
	
	/** Returns the Unicode character code in escape form. */
	public final String toUnicodeEscape() {
		String s = Integer.toHexString(charCode & 0x0000FFFF);
		while (s.length() < 4) {s = '0' + s;}
		return "\\u" + s;
	}
	
	/** Returns the printable character, if any, followed by its escape form. */
	public final String getUnicodeEscape() {
		boolean printable = false;
		if (displayFont == null) {
			printable = (charCode >= ' '
				&& (charCode < 127 || charCode >= 160)
				&& charCode <= 255);
		}
		else {
			printable = displayFont.canDisplay((char)charCode);
		}
		String s = Integer.toHexString(charCode & 0x0000FFFF);
		while (s.length() < 4) {s = '0' + s;}
		return
			(printable? String.valueOf((char) charCode) + "   " : "")
			+ "\\u" + s;
	}

}
