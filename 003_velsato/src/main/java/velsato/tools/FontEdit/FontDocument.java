/*
 * In-memory model of an editable bitmap font with a glyph list and a current selection. Indexes 0
 * to 255 hold one glyph per slot, each built with its own index as the code. Glyphs added later go
 * after index 255, kept sorted by character code. The selection methods update selectedGlyph and
 * selectedIndex together. They also clear glyph previews, and the selected-glyph operations
 * forward to history calls on that glyph only when it is in the list.
 */
package velsato.tools.FontEdit;

import java.awt.Image;
import java.util.Vector;

import velsato.util.xml.Font;
import velsato.util.xml.Format;

public final class FontDocument {
    public Vector glyphs;
    public Glyph selectedGlyph;
    public int selectedIndex;
    public String name;
    public Format format;
    public int revision;
    public int version;
    public int width;
    public int height;
    public int ascent;
    public int pointSize;
    public int glyphSize;
    public int bitDepth;

    public FontDocument(String name, int pixels, int version, int bitDepth) {
        // Initial capacity 256 fits the fixed slots; capacity grows by one element at a time
        // afterwards.
        glyphs = new Vector(256, 1);
        selectedGlyph = null;
        selectedIndex = -1;
        this.glyphSize = pixels;
        this.name = name;
        this.version = version;
        this.bitDepth = bitDepth;
        format = new Format();
        this.format.name = "jcfd";
        // The version is zero-padded to four digits, e.g. version 7 becomes "0007"; longer numbers
        // are kept unpadded.
        this.format.version = padLeft(String.valueOf(version), 4);
        this.format.setFileFormatType(new Font());
        this.revision = 1;
        glyphs.clear();
        for (int i = 0; i < 256; i++) {
            Glyph glyph = new Glyph(pixels, i);
            glyphs.add(glyph);
        }
    }

    private static String padLeft(String str, int len) {
        while (str.length() < len) {
            str = "0" + str;
        }
        return str;
    }

    public final void setVersion(int version) {
        format.version = padLeft(String.valueOf(version), 4);
        this.version = version;
    }

    private static boolean isGlyphSet(Glyph glyph) {
        if (glyph != null) {
            return glyph.enabled;
        }
        return false;
    }

    public final boolean isSetAt(int i) {
        return isGlyphSet(glyphAt(i));
    }

    /**
     * Clears the old selection's preview first. Null clears the selection and returns false. A
     * glyph not in the list leaves the selection unchanged but still returns true.
     */
    public final boolean select(Glyph glyph) {
        if (selectedGlyph != null) {
            selectedGlyph.setPreview((Image) null);
        }
        if (glyph == null) {
            selectedGlyph = null;
            selectedIndex = -1;
            return false;
        }
        int index = glyphs.indexOf(glyph);
        if (index >= 0) {
            selectedGlyph = glyph;
            selectedIndex = index;
            selectedGlyph.setPreview((Image) null);
        }
        return true;
    }

    public final boolean hasSelection() {
        if (selectedGlyph == null) {
            return false;
        }
        // True only when a glyph is selected and its modified flag is set.
        return selectedGlyph.modified;
    }

    public final int size() {
        return glyphs.size();
    }

    public final Glyph glyphAt(int i) {
        if (i < 0 || i >= glyphs.size()) {
            return null;
        }
        return (Glyph) glyphs.get(i);
    }

    public final int indexOf(Glyph glyph) {
        if (glyph == null) {
            return -1;
        }
        return glyphs.indexOf(glyph);
    }

    public final Object[] toArray() {
        return glyphs.toArray();
    }

    /**
     * Finds the first glyph with the given code and returns the enabled glyphs stored after it, in
     * list order. For a code below 256 whose slot matches, the scan starts right after that slot;
     * otherwise the base is searched from index 0. A negative code or one never found yields an
     * empty array.
     */
    public final Object[] collectCharGlyphs(int code) {
        if(code < 0) {
            return new Object[0];
        }
        Glyph base = null;
        int index = 0;
        if(code < 256) {
            base = (Glyph) glyphs.get(code);
            if(base.charCode != code) {
                base = null;
            } else {
                index = code+1;
            }
        }
        int size = glyphs.size();
        Vector result = new Vector();
        while(index < size) {
            Glyph glyph = (Glyph) glyphs.get(index);
            if(base == null) {
                if(glyph.charCode == code) {
                    base = glyph;
                }
            } else if(glyph.enabled) {
                result.add(glyph);
            }
            index++;
        }
        return result.toArray();
    }

    public final Glyph nextGlyph(Glyph g) {
        if (g == null) {
            return null;
        }
        int i;
        // Null or a glyph not in the list gives null, as does the last glyph.
        if ((i = glyphs.indexOf(g)) < 0) {
            return null;
        }
        if (i < glyphs.size() - 1) {
            g = (Glyph) glyphs.get(i + 1);
        } else {
            g = null;
        }
        return g;
    }

    public final Glyph selectNext() {
        Glyph g = nextGlyph(selectedGlyph);
        if (g != null) {
            selectedGlyph = g;
            selectedIndex = glyphs.indexOf(selectedGlyph);
        }
        return g;
    }

    public final Glyph previousGlyph(Glyph g) {
        if (g == null) {
            return null;
        }
        int i;
        // The first glyph, a glyph not in the list and null all give null.
        if ((i = glyphs.indexOf(g)) > 0) {
            g = (Glyph) glyphs.get(i - 1);
        } else {
            g = null;
        }
        return g;
    }

    public final Glyph selectPrevious() {
        Glyph g;
        if ((g = previousGlyph(selectedGlyph)) != null) {
            selectedGlyph = g;
            selectedIndex = glyphs.indexOf(selectedGlyph);
        }
        return g;
    }

    /**
     * Codes up to 255 already have fixed slots and are ignored.
     */
    public final void addGlyph(short code) {
        if (code <= 255) {
            return;
        }
        Glyph g = new Glyph(this.glyphSize, code);
        g.setEnabled(true);
        int size = glyphs.size();
        int i = 256;
        // keep the glyphs beyond the first 256 sorted by char code
        while (i < size) {
            Glyph other = (Glyph) glyphs.get(i);
            // The new glyph goes before the first tail glyph with a larger code. For tail codes
            // 300 and 400, adding 350 inserts at index 257, and an equal code goes after the
            // existing one.
            if (other.charCode > code) {
                glyphs.add(i, g);
                selectedGlyph = g;
                selectedIndex = i;
                return;
            }
            i++;
        }
        // No larger code was found, so the glyph is appended and selected at the last index.
        glyphs.add(g);
        selectedGlyph = g;
        selectedIndex = glyphs.size() - 1;
    }

    public final Glyph glyphByCode(int i) {
        Glyph g;
        if (i < 0) {
            return null;
        }
        int index = 0;
        // For codes below 256 the fixed slot is checked first; if it does not match, the loop
        // still scans from index 0.
        if (i < 256) {
            g = (Glyph) glyphs.get(i);
            if (g.charCode == i) {
                return g;
            }
        } else {
            index = 256;
        }
        int size = glyphs.size();
        for (; index < size; index++) {
            if ((g = (Glyph) glyphs.get(index)).charCode == i) {
                return g;
            }
        }
        return null;
    }

    private void resetGlyph(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return;
        }
        // Resetting records the glyph's current state through pushHistory.
        g.pushHistory();
    }

    public final void resetSelected() {
        resetGlyph(selectedGlyph);
    }

    private boolean isGlyphDirty(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return false;
        }
        // Reports the glyph's canUndo flag.
        return g.canUndo;
    }

    public final boolean isSelectedDirty() {
        return isGlyphDirty(selectedGlyph);
    }

    private boolean isGlyphFlagged(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return false;
        }
        // Reports the glyph's canRedo flag.
        return g.canRedo;
    }

    public final boolean isSelectedFlagged() {
        return isGlyphFlagged(selectedGlyph);
    }

    private void setBitmap(Glyph g, boolean[][] map) {
        if (g == null || !glyphs.contains(g)) {
            return;
        }
        g.setPreview((Image) null);
        // The preview is cleared first so it is rebuilt from the new pixels.
        g.pixels = map;
    }

    public final void setSelectedBitmap(boolean[][] map) {
        setBitmap(selectedGlyph, map);
    }

    private boolean[][] bitmapOf(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return null;
        }
        return g.getPixels();
    }

    public final boolean[][] getSelectedBitmap() {
        return bitmapOf(selectedGlyph);
    }

    private void invalidateGlyph(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return;
        }
        // Invalidating steps the glyph back through undo.
        g.undo();
    }

    public final void invalidateSelected() {
        invalidateGlyph(selectedGlyph);
    }

    private void commitGlyph(Glyph g) {
        if (g == null || !glyphs.contains(g)) {
            return;
        }
        // Committing steps the glyph forward through redo.
        g.redo();
    }

    public final void commitSelected() {
        commitGlyph(selectedGlyph);
    }

    /**
     * Replaces the first glyph with the same char code and moves the selection to the new glyph if
     * the old one was selected. With no match the glyph is appended at the end, outside the sorted
     * order used by addGlyph.
     */
    public final void replaceGlyph(Glyph glyph) {
        int len = this.glyphs.size();
        int key = glyph.charCode;
        for (int i = 0; i < len; i++) {
            Glyph existing = (Glyph) this.glyphs.get(i);
            if (existing.charCode == key) {
                if ((existing = (Glyph) this.glyphs.set(i, glyph)).equals(this.selectedGlyph)) {
                    this.selectedGlyph = glyph;
                    this.selectedIndex = i;
                }
                return;
            }
        }
        this.glyphs.add(glyph);
    }

    public final void invalidateAll() {
        int size = glyphs.size();
        for (int i = 0; i < size; i++) {
            Glyph g = (Glyph) glyphs.get(i);
            g.setPreview((Image) null);
        }
    }

    /**
     * Every preview is cleared because previews depend on the bit depth.
     */
    public final void setDepth(int depth) {
        bitDepth = depth;
        int size = glyphs.size();
        for (int i = 0; i < size; i++) {
            Glyph g = (Glyph) glyphs.get(i);
            g.setPreview((Image) null);
        }
    }

    @Override
    public final String toString() {
        return name;
    }

    public final int getWidth() {
        // Zero means no explicit size, so glyphSize is used for both width and height.
        if (width != 0) {
            return width;
        }
        return glyphSize;
    }

    public final int getHeight() {
        if (height != 0) {
            return height;
        }
        return glyphSize;
    }
}
