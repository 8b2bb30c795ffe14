/*
 * Decodes a binary font blob into Glyph objects, entirely from the constructor, and stores each in
 * the FontDocument through replaceGlyph. Formats 1 and 3 are tables of entries pointing at bitmaps
 * of 16-bit words, and format 3 also writes five header metrics into the document. Format 2 is a
 * binary tree of glyph pairs followed by a character map. Each glyph is a glyphSize square grid
 * with its used span centred through startRow and endRow.
 */
package velsato.tools.FontEdit;

public final class GlyphDecoder
{
    public FontDocument header;
    
    public byte[] data;
    
    public int glyphSize;
    
    public int glyphIndex;
    
    public GlyphDecoder(final FontDocument header, final int format, final byte[] data) {
        this.glyphIndex = 0;
        this.header = header;
        this.data = data;
        this.glyphSize = header.glyphSize;
        switch (format) {
            case 2: {
                // The first ushort locates the character map relative to byte 2, e.g. bytes 0x01
                // 0x00 put it at 258. The depth-6 tree from byte 2 has 64 leaves, so it yields 128
                // glyphs coded 0 to 127.
                final int charMapOffset = this.readUShort(0) + 2;
                this.decodeComposite(6, 2);
                this.decodeCharMap(charMapOffset);
                break;
            }
            case 3: {
                this.decodeTable(3);
                break;
            }
            case 1: {
                this.decodeTable(1);
                break;
            }
        }
    }
    
    private void decodeTable(final int format) {
        // number of 16-bit words per glyph row
        final int wordsPerRow = this.glyphSize + 15 >> 4;
        int offsetBase = 0;
        int glyphCount = 0;
        int mappedCount = 0;
        int headerSize = 0;
        // Format 1 has an 8-byte header with offsetBase in byte 3 and both counts big-endian in
        // bytes 4-7. Format 3 has a 16-byte header with five metrics in bytes 0-9 and the same
        // fields in bytes 11-15. Any other format leaves every count 0.
        switch (format) {
            case 1: {
                offsetBase = (this.data[3] & 0xFF);
                glyphCount = ((this.data[4] & 0xFF) << 8 | (this.data[5] & 0xFF));
                mappedCount = ((this.data[6] & 0xFF) << 8 | (this.data[7] & 0xFF));
                headerSize = 8;
                break;
            }
            case 3: {
                this.header.width = ((this.data[0] & 0xFF) << 8 | (this.data[1] & 0xFF));
                this.header.revision = ((this.data[2] & 0xFF) << 8 | (this.data[3] & 0xFF));
                this.header.height = ((this.data[4] & 0xFF) << 8 | (this.data[5] & 0xFF));
                this.header.pointSize = ((this.data[6] & 0xFF) << 8 | (this.data[7] & 0xFF));
                this.header.ascent = ((this.data[8] & 0xFF) << 8 | (this.data[9] & 0xFF));
                offsetBase = (this.data[11] & 0xFF);
                glyphCount = ((this.data[12] & 0xFF) << 8 | (this.data[13] & 0xFF));
                mappedCount = ((this.data[14] & 0xFF) << 8 | (this.data[15] & 0xFF));
                headerSize = 16;
                break;
            }
        }
        // glyphs stored in character order: 4-byte entries of row count and bitmap offset
        for (int code = 0; code < glyphCount; ++code) {
            final int rows = (this.data[headerSize + code * 4] & 0xFF) << 8 | (this.data[headerSize + code * 4 + 1] & 0xFF);
            // Offsets count 16-bit words after the header, so a word sits at byte headerSize +
            // 2*(bitmapOffset + row*wordsPerRow + word); + binds tighter than <<, so the whole sum
            // is doubled.
            final int bitmapOffset = ((this.data[headerSize + code * 4 + 2] & 0xFF) << 8 | (this.data[headerSize + code * 4 + 3] & 0xFF)) - offsetBase;
            String bits = "";
            for (int row = 0; row < rows; ++row) {
                String rowBits = "";
                for (int word = 0; word < wordsPerRow; ++word) {
                    String wordBits = TextUtils.toBinaryString16((this.data[headerSize + (bitmapOffset + row * wordsPerRow + word << 1)] & 0xFF) << 8 | (this.data[headerSize + (bitmapOffset + row * wordsPerRow + word << 1) + 1] & 0xFF));
                    // The last word keeps only its low glyphSize%16 bits, e.g. substring(4, 16)
                    // for glyphSize 12. Words are prepended and the k-th character lands in column
                    // glyphSize-1-k, so column c gets bit c counted from the first word's low bit.
                    if (this.glyphSize % 16 != 0 && word == wordsPerRow - 1) {
                        wordBits = wordBits.substring(16 - this.glyphSize % 16, 16);
                    }
                    rowBits = wordBits + rowBits;
                }
                bits += rowBits;
            }
            // Zero-row entries here store nothing, whereas mapped entries below are stored even
            // with zero rows.
            if (rows > 0) {
                final Glyph glyph = new Glyph(this.glyphSize, code);
                glyph.setEnabled(true);
                // An odd surplus drops the last row: glyphSize 16 with 11 rows gives startRow 2
                // and endRow 12, exactly 11 rows.
                glyph.startRow = (this.glyphSize - rows) / 2;
                glyph.endRow = this.glyphSize - glyph.startRow - 1 - ((((this.glyphSize - rows & 0x1) == 0x1) ? 1 : 0));
                glyph.charCode = code;
                for (int bit = 0; bit < bits.length(); ++bit) {
                    glyph.pixels[glyph.startRow + bit / this.glyphSize][this.glyphSize - 1 - bit % this.glyphSize] = (bits.charAt(bit) != '0');
                }
                glyph.setEnabled(true);
                this.header.replaceGlyph(glyph);
            }
        }
        // glyphs with explicit character code: 6-byte entries of code, row count and bitmap offset
        for (int entry = 0; entry < mappedCount; ++entry) {
            // Mapped entries start after the glyphCount 4-byte entries and carry their own code.
            final int charCode = ((this.data[headerSize + (glyphCount * 4 + entry * 6)] & 0xFF) << 8 | (this.data[headerSize + (glyphCount * 4 + entry * 6 + 1)] & 0xFF));
            final Glyph glyph = new Glyph(this.glyphSize, charCode);
            glyph.setEnabled(true);
            final int rows = (this.data[headerSize + (glyphCount * 4 + entry * 6 + 2)] & 0xFF) << 8 | (this.data[headerSize + (glyphCount * 4 + entry * 6 + 3)] & 0xFF);
            final int bitmapOffset = ((this.data[headerSize + (glyphCount * 4 + entry * 6 + 4)] & 0xFF) << 8 | (this.data[headerSize + (glyphCount * 4 + entry * 6 + 5)] & 0xFF)) - offsetBase;
            glyph.startRow = (this.glyphSize - rows) / 2;
            glyph.endRow = this.glyphSize - glyph.startRow - 1 - ((((this.glyphSize - rows & 0x1) == 0x1) ? 1 : 0));
            glyph.charCode = charCode;
            String bits = "";
            for (int row = 0; row < rows; ++row) {
                String rowBits = "";
                for (int word = 0; word < wordsPerRow; ++word) {
                    String wordBits = TextUtils.toBinaryString16((this.data[headerSize + (bitmapOffset + row * wordsPerRow + word << 1)] & 0xFF) << 8 | (this.data[headerSize + (bitmapOffset + row * wordsPerRow + word << 1) + 1] & 0xFF));
                    if (this.glyphSize % 16 != 0 && word == wordsPerRow - 1) {
                        wordBits = wordBits.substring(16 - this.glyphSize % 16, 16);
                    }
                    rowBits = wordBits + rowBits;
                }
                bits += rowBits;
            }
            for (int bit = 0; bit < bits.length(); ++bit) {
                glyph.pixels[glyph.startRow + bit / this.glyphSize][this.glyphSize - 1 - bit % this.glyphSize] = (bits.charAt(bit) != '0');
            }
            glyph.setEnabled(true);
            this.header.replaceGlyph(glyph);
        }
    }
    
    /**
     * Masking with 0xFF00 drops sign extension, so bytes 0xFF 0x10 give 65296 rather than a
     * negative value.
     */
    private int readUShort(final int offset) {
        return this.data[offset] << 8 & 0xFF00 | (this.data[offset + 1] & 0xFF);
    }
    
    /**
     * The parameter is a byte offset; each entry is a ushort code followed by one glyph in
     * decodeGlyph's layout, and a zero code or the data's end stops the loop.
     */
    private void decodeCharMap(int glyph) {
        for (int ushort = this.readUShort(glyph); glyph < this.data.length && ushort != 0; ushort = this.readUShort(glyph)) {
            glyph += 2;
            if ((glyph = this.decodeGlyph(glyph, ushort)) >= this.data.length) {
                return;
            }
        }
    }
    
    // walks a binary tree of the given depth; each leaf holds two consecutive glyphs
    private void decodeComposite(final int depth, int offset) {
        if (depth > 0) {
            // The ushort is the right subtree's distance from just past itself: the left subtree
            // starts at offset+2, the right one at offset+2+ushort.
            final int ushort = this.readUShort(offset);
            offset += 2;
            this.decodeComposite(depth - 1, offset);
            this.decodeComposite(depth - 1, offset + ushort);
        }
        else {
            offset = this.decodeGlyph(offset, this.glyphIndex++);
            offset = this.decodeGlyph(offset, this.glyphIndex++);
        }
    }
    
    private int decodeGlyph(int offset, final int charCode) {
        // One count byte comes first, then count bytes for each 8-line band, (glyphSize+7)/8 bands
        // in all; setPixel gets (startRow+j, i) from bit i%8 of byte start + j + count*(i/8). For
        // glyphSize 12 and count 10 that is 20 bytes, and i=9 reads bit 1 of byte start+j+10.
        final int columns = this.data[offset++] & 0xFF;
        final int bytesPerColumn = (this.glyphSize + 7) / 8;
        final int byteCount = bytesPerColumn * columns;
        final Glyph glyph = new Glyph(this.glyphSize, charCode);
        // A zero count gives a disabled empty glyph that still replaces the stored one, and the
        // next glyph starts one byte on.
        glyph.setEnabled(columns > 0);
        if (columns > 0) {
            glyph.setStartRow((this.glyphSize - columns) / 2);
            glyph.setEndRow(this.glyphSize - glyph.startRow - 1 - ((((this.glyphSize - columns & 0x1) == 0x1) ? 1 : 0)));
        }
        for (int i = 0, start = offset; i < this.glyphSize; ++i) {
            for (int j = 0; j < columns; ++j) {
                glyph.setPixel(glyph.startRow + j, i, (this.data[start + j + columns * (i / 8)] & 1 << i % 8) != 0x0);
            }
        }
        final int next;
        offset = (next = offset + byteCount);
        this.header.replaceGlyph(glyph);
        return next;
    }
}
