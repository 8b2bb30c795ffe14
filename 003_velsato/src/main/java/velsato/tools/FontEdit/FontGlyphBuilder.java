package velsato.tools.FontEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Renders every character of the given code point ranges into a square bitmap glyph, using AWT
 * fonts and off-screen images.
 */
public final class FontGlyphBuilder {
	public Font font;
	public Vector ranges;
	public Component component;
	public int glyphCount;

	/**
	 * The ranges are copied into a new Vector, so later changes to the caller's vector do not
	 * reach this builder; glyphCount is the sum of all range counts.
	 */
	public FontGlyphBuilder(Component component, Font font, Vector ranges) {
		this.component = component;

		this.font = font;
		this.ranges = new Vector();
		this.ranges.addAll(ranges);

		for (int i = 0; i < this.ranges.size(); i++) {
			IntRange ir = (IntRange) this.ranges.get(i);
			glyphCount += ir.count();
		}
	}

	/**
	 * Each image is width x width pixels, and characters the font cannot display are skipped.
	 * Returns null if a pixel grab is interrupted or aborted.
	 */
	private FontDocument renderGlyph(int size, int style, int width) {
		FontDocument set = new FontDocument(font.getName(), width, 5, 1);

		Font f = font.deriveFont(style, size);
		FontMetrics metrics = component.getFontMetrics(f);
		int baseline = metrics.getMaxAscent();

		for (int range = 0; range < ranges.size(); range++) {
			IntRange ir = (IntRange) ranges.get(range);
			for (int c = ir.start; c <= ir.end; c++) {
				if (f.canDisplay((char) c)) {
					Image image = component.createImage(width, width);
					Graphics g = image.getGraphics();
					g.setFont(f);
					// the image starts in the component's background colour: clear it white
					g.setColor(Color.white);
					g.fillRect(0, 0, width, width);
					g.setColor(Color.black);
					// Drawing at y = max ascent keeps the tallest ascender inside the top of the
					// image.
					g.drawString(String.valueOf((char) c), 0, baseline);
					g.dispose();

					PixelGrabber grabber = new PixelGrabber(image, 0, 0,
							width, width, true);
					try {
						grabber.grabPixels();
					} catch (InterruptedException ie) {
						return null;
					} finally {
						image.flush();
					}

					if ((grabber.getStatus() & ImageObserver.ABORT) != 0) {
						return null; // image fetch aborted
					}
					int[] data = (int[]) grabber.getPixels();

					Glyph glyph = new Glyph(width, c);
					glyph.setEnabled(true);

					// every non-white pixel is set in the glyph
					for (int ty = 0; ty < width; ty++) {
						for (int tx = 0; tx < width; tx++) {
							int i = ty * width + tx;
							// The alpha byte is masked off, so only a pure white colour counts as
							// empty.
							int rgb = data[i] & 0xFFFFFF;
							glyph.pixels[tx][ty] = (rgb != 0xFFFFFF);
						}
					}

					set.replaceGlyph(glyph);

					glyph.centerVertically();

					int startRow = glyph.findFirstRow();
					int endRow = glyph.findLastRow();
					if (startRow == -1 || endRow == -1) {
						// no pixels were drawn for the character
						int charWidth = metrics.charWidth(c);

						// center the character horizontally within the grid
						startRow = (width - charWidth) / 2;
						// Example: grid width 16 and charWidth 4 give start 6 and end 10.
						endRow = startRow + charWidth;
					}
					glyph.setStartRow(startRow);
					glyph.setEndRow(endRow);
				}
			}
		}

		// store point size, line height and ascent in the glyph set
		set.pointSize = f.getSize();
		set.width = metrics.getHeight();
		set.height = metrics.getMaxAscent();

		return set;
	}

	private int lineHeight(int size) {
		Font f = font.deriveFont((float) size);
		FontMetrics metrics = component.getFontMetrics(f);
		return metrics.getAscent() + metrics.getDescent();
	}

	/**
	 * Unless strict, lowers the point size until the line height no longer
	 * exceeds the given value, then renders the glyph set.
	 */
	public final FontDocument buildBitmap(int minimum, int style, boolean strict) {
		// Starts one above, so the first pass of the loop tries minimum itself.
		int size = minimum + 1;
		int width;
		if (!strict) {
			// The loop stops at size 1 even if the line height still exceeds minimum, so the grid
			// can be larger than requested.
			do {
				size--;
				width = lineHeight(size);
			} while (size > 1 && width > minimum);
		} else {
			// In strict mode the point size is minimum as given, and the grid side is whatever
			// line height that size yields.
			width = lineHeight(size = minimum);
		}
		// The line height becomes the side of every square glyph image.
		return renderGlyph(size, style, width);
	}

}
