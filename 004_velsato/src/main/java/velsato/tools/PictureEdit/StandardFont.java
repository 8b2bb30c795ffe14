/*
 * Builds a 7-row bitmap font at construction, filling glyphs for character codes 0 to 255 from a
 * table of hex strings. glyphRows gives two hex digits per column for each character, or null when
 * there is no glyph, and toBits expands each digit to four bits. The constructor centres the
 * columns within seven, then writes the bits into the pixel grid of the glyph slot that findEntry
 * returns. Only characters that have a table entry are activated here.
 */
package velsato.tools.PictureEdit;

/**
 * Built-in font with a height of 7 pixels. Each glyph is given
 * as hex digits, two digits per column.
 */
public final class StandardFont extends BaseFont {

    /**
     * For each character code with a table entry, activates its glyph slot, sets its start and end
     * columns and then its pixels.
     */
    public StandardFont() {
        super("Standard", 7, 0, 1);
        for (int i = 0; i < 256; i++) {
            char ch = (char) i;
            String ss = glyphRows(ch);
            if (ss == null) {
                continue;
            }
            Glyph g = findEntry(i);
            g.setActive(true);
            // center the glyph columns horizontally
            int columns = ss.length() / 2;
            // For four columns, start is (7-4)/2 = 1, and since 7-4 is odd, end is 7-1-1-1 = 4, so
            // columns 1 to 4 are used. For three columns, start is 2 and end is 7-2-1 = 4. Because
            // minus binds tighter than the and operator, the test is on (7 - columns) & 1. The
            // extra subtraction for an odd remainder keeps end equal to start plus the number of
            // columns minus one.
            g.start = (7 - columns) / 2;
            g.end = 7 - g.start - 1 - ((7 - columns & 1) == 1 ? 1 : 0);
            String s = "";
            // Four bits per hex digit means each column adds eight bits, in table order.
            for (int k = 0; k < ss.length(); k++) {
                s = s + toBits(ss.charAt(k));
            }

            // Bit j belongs to column start + j / 8. Within a column's eight bits, the first (most
            // significant) one is skipped because 7 - 0 is not below 7. The other seven go to rows
            // 6 down to 0, so the least significant bit lands in row 0.
            for (int j = 0; j < s.length(); j++) {
                if (7 - j % 8 >= 7) {
                    continue;
                }
                // A '1' bit sets the pixel; a '0' leaves it false. The column index never exceeds
                // end, which stays within 0 to 6.
                g.pixels[g.start + j / 8][7 - j % 8] = s.charAt(j) != '0';
            }

        }
    }

    /**
     * Expands one uppercase hex digit into four bits, most significant first. Any other character,
     * lowercase hex digits included, gives an empty string and makes the bit string four bits
     * shorter.
     */
    private static String toBits(char ch) {
        switch (ch) {
            // Decimal digits map to their own value in binary; for example '5' gives 0101.
            case 48: // '0'
                return "0000";

            case 49: // '1'
                return "0001";

            case 50: // '2'
                return "0010";

            case 51: // '3'
                return "0011";

            case 52: // '4'
                return "0100";

            case 53: // '5'
                return "0101";

            case 54: // '6'
                return "0110";

            case 55: // '7'
                return "0111";

            case 56: // '8'
                return "1000";

            case 57: // '9'
                return "1001";

            // Letters A to F stand for 10 to 15.
            case 65: // 'A'
                return "1010";

            case 66: // 'B'
                return "1011";

            case 67: // 'C'
                return "1100";

            case 68: // 'D'
                return "1101";

            case 69: // 'E'
                return "1110";

            case 70: // 'F'
                return "1111";
        }
        return "";
    }

    /**
     * Returns the column data for a character code as two hex digits per column, or null when the
     * font has no glyph for it; the string length divided by two is the glyph's width in columns.
     */
    private static String glyphRows(char ch) {
        String rc = null;
        switch (ch) {
            case 32: // ' '
                // Two zero digits give one blank column, so the space glyph is active with start
                // and end both 3.
                rc = "00";
                break;

            case 33: // '!'
                // Punctuation entries range from one to five columns, and the constructor centres
                // each one on its own.
                rc = "2F";
                break;

            case 39: // '\''
                rc = "03";
                break;

            case 40: // '('
                rc = "1E21";
                break;

            case 41: // ')'
                rc = "211E";
                break;

            case 42: // '*'
                rc = "140814";
                break;

            case 43: // '+'
                rc = "081C08";
                break;

            case 44: // ','
                rc = "4020";
                break;

            case 45: // '-'
                rc = "080808";
                break;

            case 46: // '.'
                rc = "20";
                break;

            case 47: // '/'
                rc = "300C03";
                break;

            case 58: // ':'
                rc = "24";
                break;

            case 59: // ';'
                rc = "4024";
                break;

            case 60: // '<'
                rc = "081422";
                break;

            case 61: // '='
                rc = "141414";
                break;

            case 62: // '>'
                rc = "221408";
                break;

            case 63: // '?'
                rc = "022906";
                break;

            case 64: // '@'
                rc = "1E2D2D26";
                break;

            case 91: // '['
                rc = "3F21";
                break;

            case 92: // '\\'
                rc = "030C30";
                break;

            case 93: // ']'
                rc = "213F";
                break;

            case 95: // '_'
                rc = "202020";
                break;

            case 123: // '{'
                rc = "083641";
                break;

            case 124: // '|'
                rc = "7F";
                break;

            case 125: // '}'
                rc = "413608";
                break;

            case 48: // '0'
                // Uses the same column data as 'O' further down; both are four columns wide.
                rc = "1E21211E";
                break;

            case 49: // '1'
                rc = "00023F00";
                break;

            case 50: // '2'
                rc = "22312926";
                break;

            case 51: // '3'
                rc = "1221251A";
                break;

            case 52: // '4'
                rc = "0704043F";
                break;

            case 53: // '5'
                rc = "27252519";
                break;

            case 54: // '6'
                rc = "1E252518";
                break;

            case 55: // '7'
                rc = "01310907";
                break;

            case 56: // '8'
                rc = "1A25251A";
                break;

            case 57: // '9'
                rc = "2629291E";
                break;

            case 65: // 'A'
                rc = "3E09093E";
                break;

            case 66: // 'B'
                rc = "3F25251A";
                break;

            case 67: // 'C'
                rc = "1E2121";
                break;

            case 68: // 'D'
                rc = "3F21211E";
                break;

            case 69: // 'E'
                rc = "3F252521";
                break;

            case 70: // 'F'
                rc = "3F050501";
                break;

            case 85: // 'U'
                rc = "1F20201F";
                break;

            case 86: // 'V'
                rc = "0F30300F";
                break;

            case 87: // 'W'
                // Ten digits make five columns, the most any entry here has: start is (7-5)/2 = 1
                // and end is 5.
                rc = "0F3008300F";
                break;

            case 71: // 'G'
                rc = "1E21293A";
                break;

            case 72: // 'H'
                rc = "3F04043F";
                break;

            case 73: // 'I'
                rc = "3F";
                break;

            case 74: // 'J'
                rc = "10201F";
                break;

            case 75: // 'K'
                rc = "3F0C1221";
                break;

            case 76: // 'L'
                rc = "3F2020";
                break;

            case 77: // 'M'
                rc = "3F0204023F";
                break;

            case 78: // 'N'
                rc = "3F04083F";
                break;

            case 79: // 'O'
                rc = "1E21211E";
                break;

            case 80: // 'P'
                rc = "3F050502";
                break;

            case 81: // 'Q'
                rc = "1E21313E";
                break;

            case 82: // 'R'
                rc = "3F0D1522";
                break;

            case 83: // 'S'
                rc = "26292912";
                break;

            case 84: // 'T'
                rc = "013F01";
                break;

            case 88: // 'X'
                rc = "330C0C33";
                break;

            case 89: // 'Y'
                rc = "073807";
                break;

            case 90: // 'Z'
                rc = "312D23";
                break;

            case 196: // 'Ä'
                // Codes above 127 are reached because the constructor's loop runs up to 255; these
                // cases give the Latin-1 characters shown.
                rc = "3D0A0A3D";
                break;

            case 214: // 'Ö'
                rc = "1D22221D";
                break;

            case 220: // 'Ü'
                rc = "1D20201D";
                break;

            case 228: // 'ä'
                rc = "19243D";
                break;

            case 246: // 'ö'
                rc = "192419";
                break;

            case 252: // 'ü'
                rc = "3D203D";
                break;

            case 97: // 'a'
                rc = "18243C";
                break;

            case 98: // 'b'
                rc = "3F2418";
                break;

            case 99: // 'c'
                rc = "182424";
                break;

            case 100: // 'd'
                rc = "18243F";
                break;

            case 101: // 'e'
                rc = "182C2C";
                break;

            case 102: // 'f'
                rc = "3E05";
                break;

            case 103: // 'g'
                rc = "48543C";
                break;

            case 104: // 'h'
                rc = "3F0438";
                break;

            case 105: // 'i'
                rc = "3D";
                break;

            case 106: // 'j'
                rc = "403D";
                break;

            case 107: // 'k'
                rc = "3F0834";
                break;

            case 108: // 'l'
                rc = "3F20";
                break;

            case 109: // 'm'
                rc = "3C04380438";
                break;

            case 110: // 'n'
                rc = "3C0438";
                break;

            case 111: // 'o'
                rc = "182418";
                break;

            case 112: // 'p'
                rc = "7C1408";
                break;

            case 113: // 'q'
                rc = "08147C";
                break;

            case 114: // 'r'
                rc = "3C04";
                break;

            case 115: // 's'
                rc = "283C14";
                break;

            case 116: // 't'
                rc = "043F24";
                break;

            case 117: // 'u'
                rc = "3C203C";
                break;

            case 118: // 'v'
                rc = "1C201C";
                break;

            case 119: // 'w'
                rc = "1C2010201C";
                break;

            case 120: // 'x'
                rc = "241824";
                break;

            case 121: // 'y'
                rc = "4C301C";
                break;

            case 122: // 'z'
                rc = "342C24";
                break;

            case 176: // '°'
                rc = "020502";
                break;

            case 223: // 'ß'
                rc = "7E251A";
                break;

            case 178: // '²'
                rc = "090D0A";
                break;

            case 179: // '³'
                rc = "090B0F";
                break;

            case 30: // '\036'
                // Several control codes below 32 also have entries; the constructor visits them
                // like any other code.
                rc = "040C1C0C04";
                break;

            case 29: // '\035'
                rc = "10181C1810";
                break;

            case 24: // '\030'
                rc = "04067F0604";
                break;

            case 25: // '\031'
                rc = "10307F3010";
                break;

            case 26: // '\032'
                rc = "081C2A0808";
                break;

            case 27: // '\033'
                rc = "08082A1C08";
                break;

            case 38: // '&'
                rc = "36291628";
                break;

            case 126: // '~'
                rc = "10081008";
                break;

            case 35: // '#'
                rc = "123F123F12";
                break;

            case 37: // '%'
                rc = "310C23";
                break;
        }
        // A code with no case leaves rc null, and the constructor then skips that glyph.
        return rc;
    }
}
