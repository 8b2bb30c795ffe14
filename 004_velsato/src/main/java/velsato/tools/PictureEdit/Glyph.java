package velsato.tools.PictureEdit;

import java.awt.Font;
import java.util.Vector;

/**
 * Glyph of a font.
 *
 */
public final class Glyph {
    /**
     * Pixel storage for glyph.
     */
    public boolean pixels[][];
    /**
     * Pixel size of glyph.
     */
    public int size;
    /**
     * Start pixel position.
     */
    public int start;
    /**
     * End pixel position.
     */
    public int end;
    /**
     * Unicode code for glyph.
     */
    public int code;
    /**
     * Default capacity of vector.
     */
    public static int DEFAULT_CAPACITY = 5;
    private static Font font;
    /**
     * Is glyph active (is part of current version) ?
     */
    public boolean active = false;

    /**
     * Create glyph.
     *
     * @param size pixel size
     * @param code unicode for glyph
     */
    public Glyph(int size, int code) {
        new Vector<>(DEFAULT_CAPACITY);

        // Set attributes
        this.size = size;
        this.start = 0;
        // The initial range covers the whole grid. Size 8 gives start 0, end 7 and width 8.
        this.end = size - 1;
        this.code = code;
    }

    /**
     * Get width of glyp.
     *
     * @return width of defined glyph, 0 for undefined glyphs
     */
    public final int getWidth() {
        // An inactive glyph reports width 0, whatever start and end hold.
        if (!active) return 0;

        // Return width
        return end - start + 1;
    }

    /**
     * Compares this object with the specified object for equality.
     *
     * @param object object to compare with
     * @return true if given object is equal to this one
     */
    @Override
    public final boolean equals(Object object) {
        // No glyph can be equal to null
        if (object == null) return false;

        // If it is glyph check code
        if (object instanceof Glyph) {
            // Equality depends only on the code, not on pixels, size or range.
            if (((Glyph) object).code == this.code)
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    /**
     * Set if glyph is active.
     *
     * @param active true if glyph is active
     */
    public final void setActive(boolean active) {
        // Check if nothing changed
        if (this.active == active) return;

        // Change state
        this.active = active;

        // Activate glyph. Create pixels if needed
        if (active && (pixels == null)) {
            // Pixels are allocated only on first activation. Deactivating keeps them, so
            // reactivating shows the earlier drawing again.
            pixels = new boolean[size][size];

            // Clear pixels
            boolean pixelsOld[][] = new boolean[size][size];
            for (int n = 0; n < size * size; n++) {
                this.pixels[n % size][n / size] = false;
                pixelsOld[n % size][n / size] = false;
            }
        }
    }

    /**
     * Get pixels for this glyph.
     *
     * @return pixel for glyph or null if glyph isn't active or defined
     */
    public final boolean[][] getPixels() {
        // Only return pixels for defined or active glyph
        if (active) return pixels;

        // An inactive glyph returns null even when pixels were kept.
        return null;
    }

    /**
     * Set pixel in glyph.
     *
     * @param x       pixel x-position
     * @param y       pixel y-position
     * @param enabled pixel enabled
     */
    public final void setPixel(int x, int y, boolean enabled) {
        // Can modify only active glyph and size of glyph
        if (!active) return;
        // Coordinates outside the grid are ignored rather than reported.
        if ((x < 0) || (x >= size)) return;
        if ((y < 0) || (y >= size)) return;

        // Modify pixel
        pixels[x][y] = enabled;
    }

    /**
     * Return glyph as string.
     *
     * @return string representation of glyph
     */
    @Override
    public final String toString() {
        // Check if code can be shown as character
        boolean character = false;
        if (font == null) {
            // Without a font, only printable Latin-1 counts as displayable: 32 to 126 and 160 to
            // 255. Control codes and 127 to 159 are escaped.
            if ((code >= 32)
                    && ((code < 127) || (code >= 160))
                    && (code <= 255))
                character = true;
        } else {
            character = font.canDisplay((char) code);
        }
        if (!character) {
            // The escape uses the low 16 bits padded to four hex digits. Code 10 gives hex "a",
            // which becomes "000a".
            String hex = Integer.toHexString(code & 0xFFFF);
            while (hex.length() < 4)
                hex = "0" + hex;
            return "\\u" + hex;
        } else {
            return String.valueOf((char) code);
        }
    }
}
