/*
 * Computes syntax coloring for each line of an SWT StyledText and lays problem highlights over it.
 * lineGetStyle serves each line: it reuses cached styles by line number or builds them. A line
 * that touches a block comment (found by findComments scanning the whole text) is styled as
 * comment text; any other line is tokenized with JavaTokenizer, and token types are mapped through
 * tokenColorIndex to colors. setLines builds per-line problem ranges, which mergeStyles joins with
 * the syntax styles on every request. After an edit, setLineIndex drops cached styles from a line
 * on, along with the comment ranges; refresh rebuilds the color table from properties.
 */
package velsato.ide;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import velsato.util.plugin.compiler.AbstractRuntimeProblem;
import velsato.util.plugin.compiler.CompileProblemPosition;
import velsato.util.plugin.compiler.IProblem;
import velsato.util.plugin.compiler.IProblemPosition;
import velsato.util.plugin.compiler.ProblemLineNumber;
import velsato.util.properties.IProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Provides tokeninzing and styles for a single line of text.
 * Will give the text a predefined color to looks like Java 
 * commands and comments.
 * 
 *  
 */
public final class JavaLineStyler extends LineStyleAdapter {
    /**
     * Scans one line of text into tokens: setText loads the string, then each nextToken call
     * returns a type code and leaves tokenStart and pos around that token, until EOF.
     */
    static class JavaTokenizer {
        /**
         * Words in this list come back from nextToken as KEYWRD; any other identifier is WORD.
         */
        private String[] javaKeywords = { "abstract", "boolean", "break",
                "byte", "case", "catch", "char", "class", "continue",
                "default", "do", "double", "else", "extends", "false",
                "final", "finally", "float", "for", "if", "implements",
                "import", "instanceof", "int", "interface", "long", "native",
                "new", "null", "package", "private", "protected", "public",
                "return", "short", "static", "super", "switch",
                "synchronized", "this", "throw", "throws", "transient",
                "true", "try", "void", "volatile", "while" };
        {
            // Runs after the javaKeywords initializer above it, so the array is already filled;
            // keywords has no initializer of its own, so the table built here is kept.
            initKeywords();
        }

        static final int EOF = -1;

        /**
         * Character code of '\n', so a line comment stops at a newline.
         */
        static final int EOL = 10;

        static final int WORD = 0;

        static final int WHITE = 1;

        static final int KEYWRD = 2;

        static final int COMMNT = 3;

        /**
         * Returned for any single character no other case matches; lineGetStyle gives it no range,
         * so such characters keep the widget's default color.
         */
        static final int OTHER = 7;

        /**
         * Number runs map to color index 0, the same default color as plain words.
         */
        static final int DIGIT = 8;

        /**
         * Each keyword maps to KEYWRD; nextToken returns the mapped value for any identifier found
         * here.
         */
        public Hashtable keywords;

        /**
         * Reused for every identifier and cleared at the start of each, so it holds only the last
         * word scanned.
         */
        public StringBuffer tokenText = new StringBuffer();

        public String source;

        /**
         * Index of the next character readChar will return.
         */
        public int pos;

        /**
         * Index of the last character, length - 1, so for an empty string it is -1 and the first
         * read gives EOF.
         */
        public int end;

        /**
         * Value of pos when the current token began; tokenLength is measured from it.
         */
        public int tokenStart;

        public JavaTokenizer() {
        }

        private void initKeywords() {
            keywords = new Hashtable();
            for (int i = 0; i < javaKeywords.length; i++) {
                keywords.put(javaKeywords[i], new Integer(KEYWRD));
            }
        }

        /**
         * Steps back one character so the next read sees it again; EOF is skipped because readChar
         * does not advance pos when it returns EOF.
         */
        private void unread(int c) {
            if (c != EOF) {
                pos--;
            }
        }

        /**
         * Reads one token starting at pos. For "int x" the calls return KEYWRD (start 0, length
         * 3), WHITE (3, 1), WORD (4, 1) and then EOF. Block comments are not recognised here;
         * lineGetStyle handles them through findComments.
         */
        public final int nextToken() {
            tokenStart = pos;
            int c;
            int c2;
            switch (c = readChar()) {
                // A second '/' starts a comment running to the newline or end of text; a lone '/'
                // is OTHER and the character after it is put back.
                case '/':
                    c2 = readChar();
                    if (c2 == '/') {
                        while ((c2 = readChar()) != EOF && c2 != EOL) {
                            // skip to end
                        }
                        // The newline is put back so it belongs to the following whitespace token,
                        // not to the comment.
                        unread(c2);
                        return COMMNT;
                    }
                    unread(c2);
                    return OTHER;
                case '\'':
                    // skip quoted stuff
                    while (true) {
                        // Character literal: the scan runs to the closing quote, and an unclosed
                        // one still returns 6 at end of text, so the rest of the line takes the
                        // literal's color.
                        c2 = readChar();
                        if (c2 == EOF) {
                            unread(c2);
                            // Quoted text is type 6, which tokenColorIndex maps to colors[3],
                            // built from java.editor.string.color.
                            return 6;
                        }
                        switch (c2) {
                            case '\\':
                                // A backslash consumes the next character, so an escaped quote
                                // does not end the literal; if the backslash is last, the next
                                // read returns EOF and the loop ends there.
                                c2 = readChar(); // skip the quoted char
                                continue;
                            case '\'':
                                return 6;
                            default:
                                continue;
                        }
                    }
                case '"':
                    // skip quoted stuff
                    while (true) {
                        // String literal, scanned by the same rules with '"' as the closing
                        // delimiter.
                        c2 = readChar();
                        if (c2 == EOF) {
                            unread(c2);
                            return 6;
                        }
                        switch (c2) {
                            case '\\':
                                c2 = readChar(); // skip the quoted char
                                continue;
                            case '"':
                                return 6;
                            default:
                                continue;
                        }
                    }
                // Only further digits are consumed, so "1.5" gives DIGIT, OTHER, DIGIT and "0x1F"
                // gives DIGIT "0" then WORD "x1F".
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    // skip digits (approximately)
                    while (Character.isDigit((char) (c2 = readChar()))) {
                        ;
                    }
                    unread(c2);
                    return DIGIT;
                case EOF:
                    return EOF;
                default:
                    // A run of whitespace, newlines included, is one WHITE token.
                    if (Character.isWhitespace((char) c)) {
                        // skip whitespace
                        while (Character.isWhitespace((char) (c2 = readChar()))) {
                            ;
                        }
                        unread(c2);
                        return WHITE;
                    }
                    // An identifier is collected into tokenText and looked up in keywords: a match
                    // returns KEYWRD, otherwise WORD.
                    if (Character.isJavaIdentifierStart((char) c)) {
                        tokenText.setLength(0);
                        do {
                            tokenText.append((char) c);
                        } while (Character.isJavaIdentifierPart((char) (c = readChar())));
                        unread(c);
                        Integer tokenType = (Integer) keywords.get(tokenText
                                .toString());
                        if (tokenType != null) {
                            return tokenType.intValue();
                        } else {
                            return WORD;
                        }
                    } else {
                        return OTHER;
                    }
            }
        }

        private int readChar() {
            // Returns the next character and advances, or EOF without advancing once pos passes
            // end.
            if (pos <= end)
                return source.charAt(pos++);
            else
                return EOF;
        }

        /**
         * Must precede nextToken; each call restarts scanning at index 0 of the new string.
         */
        public final void setText(String s) {
            source = s;
            pos = 0;
            end = source.length() - 1;
        }

        /**
         * Length of the token just returned; 0 after EOF.
         */
        public final int tokenLength() {
            return pos - tokenStart;
        }
    }

    /**
     * Problem highlight range; flagged marks a range set by setLines to cover a whole line, after
     * which setLines adds nothing more to that line and mergeStyles spreads its background over
     * the line.
     */
    static class FlaggedStyleRange extends StyleRange {
        boolean flagged;

        FlaggedStyleRange(int start, int length, Color foreground,
                Color background) {
            super(start, length, foreground, background);
        }
    }

    static class CommentRange {
        int start;

        int end;

        boolean javadoc;

        public final boolean equals(Object obj) {
            if (obj == this)
                return true;
            // Equal when start, end and javadoc flag all match.
            if (((CommentRange) obj).javadoc == this.javadoc
                    && ((CommentRange) obj).start == this.start
                    && ((CommentRange) obj).end == this.end)
                return true;
            return false;
        }
    }

    /**
     * Shared by every lineGetStyle call; setText resets it for each line.
     */
    public JavaTokenizer tokenizer = new JavaTokenizer();

    /**
     * Syntax styles cached by line number, filled by lineGetStyle and dropped from a given line on
     * by setLineIndex.
     */
    public HashMap lineStyles = new HashMap();

    /**
     * Line number to list of FlaggedStyleRange, rebuilt by setLines and kept apart from the syntax
     * cache.
     */
    public HashMap problemsByLine = new HashMap();

    /**
     * Highest line number cached in lineStyles; upper bound of the first removal loop in
     * setLineIndex.
     */
    public int lastStyledLine = -1;

    /**
     * Highest line number in problemsByLine, bounding the second removal loop.
     */
    public int lastProblemLine = -1;

    /**
     * Token type to index into colors; refresh fills all 11 entries and getColor returns null
     * outside them.
     */
    public int[] tokenColorIndex;

    /**
     * SWT colors owned here; refresh disposes them before replacing them, and clearCache disposes
     * them.
     */
    public Color[] colors;

    /**
     * Block comments of the whole text, built lazily by findComments and set to null by
     * setLineIndex so the next request rescans.
     */
    private List commentRanges;

    public JavaLineStyler(IProperties props, StyledText text) {
        super(props, text);
        // refresh reads the properties and builds colors and tokenColorIndex, which getColor needs
        // before any line is styled.
        refresh();
        tokenizer = new JavaTokenizer();
    }

    /**
     * Disposes the colors without building new ones; refresh creates a new set.
     */
    public final void clearCache() {
        disposeColors();
    }

    /**
     * Replaces all problem highlights. The line comes from ProblemLineNumber, turned 0-based, and
     * a character range from CompileProblemPosition or CompilerErrorPosition; a problem with a
     * range gets that range, one with only a line gets the whole line.
     */
    public final void setLines(List lines) {
        problemsByLine.clear();
        lastProblemLine = -1;

        // The problemLoop label lets a problem be skipped as soon as its line already holds a
        // whole-line range.
        if (lines != null)
            problemLoop: for (Iterator i = lines.iterator(); i.hasNext();) {
                IProblem problem = (IProblem) i.next();
                int line = -1;
                int begin = 0;
                int end = 0;
                IProblemPosition position = problem.getPosition();
                if (position instanceof ProblemLineNumber) {
                    // Converts the 1-based number to 0-based; positions without one leave line at
                    // -1, and their ranges are stored under key -1.
                    line = ((ProblemLineNumber) position).getLineNumber() - 1;
                }
                if (position instanceof CompileProblemPosition) {
                    begin = ((CompileProblemPosition) position).getBegin();
                    end = ((CompileProblemPosition) position).getEnd();
                } else if (position instanceof CompilerErrorPosition) {
                    // The column is 1-based: with the line starting at offset 100 and column 5,
                    // begin is 104 and end 105, which becomes a range of length 2 below.
                    int column = ((CompilerErrorPosition) position).column;
                    begin = text.getOffsetAtLine(line) + column - 1;
                    end = begin + 1;
                }
                // Keeps the removal loop in setLineIndex covering every line that has problem
                // ranges.
                lastProblemLine = Math.max(lastProblemLine, line);

                List styles = (List) problemsByLine.get(line);
                if (styles == null) {
                    styles = new ArrayList();
                    problemsByLine.put(line, styles);
                } else
                    for (Iterator j = styles.iterator(); j.hasNext();) {
                        // A flagged range already covers the whole line, so this problem adds
                        // nothing; the first whole-line problem on a line wins.
                        FlaggedStyleRange s = (FlaggedStyleRange) j.next();
                        if (s.flagged)
                            continue problemLoop;
                    }

                Color background = null;
                // Bit 1 is tested first, so a problem with both bits gets the error color; runtime
                // problems use getColor(10), which tokenColorIndex maps to colors[7], the fixed
                // gray 192,192,192. With neither bit the background stays null.
                if ((problem.getType() & 1) != 0) {
                    if (problem instanceof AbstractRuntimeProblem)
                        background = getColor(10);
                    else
                        background = Display.getDefault().getSystemColor(
                                SWT.COLOR_RED);
                } else if ((problem.getType() & 2) != 0)
                    background = Display.getDefault().getSystemColor(
                            SWT.COLOR_YELLOW);

                // end counts as inclusive: begin 10 and end 14 give a range of length 5.
                if (end > begin) {
                    styles.add(new FlaggedStyleRange(begin, end - begin + 1,
                            null, background));
                } else if (line >= 0) {
                    // No range but a known line: the whole line is highlighted, replacing earlier
                    // ranges on it.
                    int start = 0;
                    // If the offset lookup throws, start stays 0.
                    try {
                        start = text.getOffsetAtLine(line);
                    } catch (Exception e) {
                    }
                    FlaggedStyleRange s;
                    // Lines before the last run to the next line's start, so the line delimiter is
                    // covered; the last line runs to the end of the text.
                    if (line < text.getLineCount() - 1) {
                        int nextLineStart = text.getOffsetAtLine(line + 1);
                        s = new FlaggedStyleRange(start, nextLineStart - start,
                                null, background);
                    } else
                        s = new FlaggedStyleRange(start, text.getCharCount()
                                - start, null, background);
                    // Marks the range so later problems on this line are skipped and mergeStyles
                    // treats it as a whole-line background.
                    s.flagged = true;
                    styles.clear();
                    styles.add(s);
                }
            }
    }

    public final void setLineIndex(int index) {
        int i;
        for (i = index; i <= lastStyledLine; i++) {
            lineStyles.remove(new Integer(i));
        }
        lastStyledLine = i - 1;
        for (i = index; i <= lastProblemLine; i++) {
            problemsByLine.remove(new Integer(i));
        }
        lastProblemLine = i - 1;
        // An edit can open or close a block comment anywhere, so findComments must rescan the
        // whole text.
        commentRanges = null;
    }

    /**
     * Returns the color for a token type, or null for a type outside 0 to 10.
     */
    private Color getColor(int tokenType) {
        if (tokenType < 0 || tokenType >= tokenColorIndex.length)
            return null;
        else
            return colors[tokenColorIndex[tokenType]];
    }

    /**
     * Returns the first range in list order that starts within, ends within or encloses
     * start..end, or null; a line touching two comments is matched to the earlier one only.
     */
    private static CommentRange findOverlappingRange(int start, int end,
            List commentRanges) {
        for (Iterator i = commentRanges.iterator(); i.hasNext();) {
            CommentRange range = (CommentRange) i.next();
            if (range.start >= start && range.start <= end)
                return range;
            if (range.end >= start && range.end <= end)
                return range;
            if (range.start <= start && range.end >= end)
                return range;
        }
        return null;
    }

    /**
     * A null or empty string gives def; otherwise the red, green and blue fields of a
     * velsato.util.display.Color built from the string are used.
     */
    private static RGB parseRgb(String colStr, RGB def) {
        if (colStr == null || colStr.length() <= 0) {
            return def;
        } else {
            velsato.util.display.Color col = new velsato.util.display.Color(colStr);
            return new RGB(col.red, col.green, col.blue);
        }
    }

    /**
     * Rebuilds eight colors: indices 0 to 6 come from the default, line comment, block comment,
     * string, keyword, javadoc and doc keyword properties, each with its own fallback RGB, and
     * index 7 is a fixed gray. Without properties every fallback is used.
     */
    public final void refresh() {
        Display d = Display.getDefault();
        String defaultColStr = null;
        String keywordColStr = null;
        String commentColStr = null;
        String blockCommentStr = null;
        String javadocCommentStr = null;
        String dockeywordColStr = null;
        String stringColStr = null;
        if (properties != null) {
            defaultColStr = properties.get("java.editor.default.color", null);
            keywordColStr = properties.get("java.editor.key.color", null);
            commentColStr = properties.get("java.editor.comment.color", null);
            blockCommentStr = properties.get("java.editor.blockcomment.color",
                    null);
            javadocCommentStr = properties.get(
                    "java.editor.javadoccomment.color", null);
            dockeywordColStr = properties.get("java.editor.dockey.color", null);
            stringColStr = properties.get("java.editor.string.color", null);
        }
        // SWT colors hold system resources until disposed, so the old set is released before the
        // array is replaced.
        if (colors != null) {
            disposeColors();
        }
        colors = new Color[] {
                new Color(d, parseRgb(defaultColStr, new RGB(0, 0, 0))),
                new Color(d, parseRgb(commentColStr,
                        new RGB(0x3f, 0xbe, 0x3c))),
                new Color(d, parseRgb(blockCommentStr, new RGB(63, 190, 60))),
                new Color(d, parseRgb(stringColStr, new RGB(42, 0, 255))),
                new Color(d, parseRgb(keywordColStr, new RGB(127, 0, 85))),
                new Color(d, parseRgb(javadocCommentStr, new RGB(63, 95, 191))),
                new Color(d, parseRgb(dockeywordColStr, new RGB(100, 180, 255))),
                new Color(d, new RGB(192, 192, 192)) };

        // Words, whitespace, OTHER and digits use colors[0]; KEYWRD uses 4, COMMNT 1, quoted text
        // (6) 3. The tokenizer never returns types 4, 5, 9 or 10: lineGetStyle and setLines ask
        // for them directly to get the block comment, javadoc, doc tag and gray colors.
        tokenColorIndex = new int[11];
        tokenColorIndex[JavaTokenizer.WORD] = 0;
        tokenColorIndex[JavaTokenizer.WHITE] = 0;
        tokenColorIndex[JavaTokenizer.KEYWRD] = 4;
        tokenColorIndex[JavaTokenizer.COMMNT] = 1;
        tokenColorIndex[4] = 2;
        tokenColorIndex[5] = 5;
        tokenColorIndex[9] = 6;
        tokenColorIndex[6] = 3;
        tokenColorIndex[7] = 0;
        tokenColorIndex[8] = 0;
        tokenColorIndex[10] = 7;
    }

    /**
     * Expects colors to have been built by refresh.
     */
    private void disposeColors() {
        for (int i = 0; i < colors.length; i++) {
            colors[i].dispose();
        }
    }

    /**
     * Joins a line's syntax styles with its problem ranges for the text from start to start +
     * length. The syntax ranges are copied, so the cached list is left unchanged; newStyles2 and
     * result are the same list.
     */
    private static List mergeStyles(List styles, List newStyles, int start,
            int length) {
        List newStyles2, result;

        // With no problem ranges the syntax list itself is returned; with no syntax ranges the
        // problem list is returned unmerged.
        if (newStyles == null || newStyles.size() == 0)
            return styles;

        if (styles.size() == 0)
            return newStyles;

        int numNewStyles = newStyles.size();
        newStyles2 = result = new ArrayList();
        for (int i = 0; i < styles.size(); i++) {
            StyleRange r = (StyleRange) styles.get(i);
            StyleRange c = new StyleRange(r.start, r.length, r.foreground,
                    r.background, r.fontStyle);
            newStyles2.add(c);
        }

        for (int i = 0; i < numNewStyles; i++) {
            FlaggedStyleRange newStyle = (FlaggedStyleRange) newStyles.get(i);
            // A whole-line problem paints its background on every copied range and fills the gaps.
            // For a line at 100 of length 20 with ranges (102, 3) and (110, 4), new ranges (100,
            // 2), (105, 5) and (114, 6) are added.
            if (newStyle.flagged) {

                int last = start;
                insert: {
                    for (int j = 0; j < newStyles2.size(); j++) {
                        StyleRange r = (StyleRange) newStyles2.get(j);
                        // Colors are set in place on the copies; the foreground is replaced only
                        // when the problem has one, and setLines always builds them with a null
                        // foreground.
                        r.background = newStyle.background;
                        if (newStyle.foreground != null)
                            r.foreground = newStyle.foreground;
                        if (r.start > last) {
                            StyleRange s = new StyleRange(last, (r.start - last),
                                    newStyle.foreground, newStyle.background);
                            // Inserting before r and stepping j past it keeps the list in start
                            // order and avoids visiting the new range.
                            newStyles2.add(j, s);
                            j++;
                        }
                        last = r.start + r.length;
                    }
                    break insert;
                }
                if (last < start + length) {
                    StyleRange s = new StyleRange(last, start + length - last,
                            newStyle.foreground, newStyle.background);
                    newStyles2.add(s);
                }
                // Ends the outer loop: after a whole-line problem, later problem ranges are not
                // merged.
                break;
            }

            // A ranged problem is inserted before the first range starting after it, or appended,
            // keeping start order; ranges it overlaps are not split.
            boolean inserted = false;
            insert: {
                for (int j = 0; j < newStyles2.size(); j++) {
                    StyleRange r = (StyleRange) newStyles2.get(j);
                    if (newStyle.start < r.start) {
                        result.add(j, newStyle);
                        inserted = true;
                        break insert;
                    }
                }
            }
            if (!inserted)
                newStyles2.add(newStyle);

        }
        return result;
    }

    /**
     * Sets no line background; problem backgrounds reach the widget as style ranges from
     * lineGetStyle.
     */
    public final void lineGetBackground(LineBackgroundEvent event) {
    }

    /**
     * Called by StyledText for each line it draws. Syntax styles are built once and cached by line
     * number; problem ranges are merged on every call, so setLines changes show without restyling.
     */
    public final void lineGetStyle(LineStyleEvent event) {
        int tokenType;

        int lineNumber = text.getLineAtOffset(event.lineOffset);
        List styles = (List) lineStyles.get(lineNumber);
        List problemStyles = (List) problemsByLine.get(lineNumber);
        if (styles == null) {
            // generate new line styles
            styles = new ArrayList();
            // Returns the cached ranges unless setLineIndex cleared them, so the whole text is
            // scanned once per invalidation.
            commentRanges = findComments(text.getText());

            // Tokens whose color equals the widget's foreground get no range, apart from keywords.
            Color defaultColor = ((Control) event.widget).getForeground();
            int lineStart = event.lineOffset;
            // Offset just past the line's last character.
            int lineEnd = event.lineOffset + event.lineText.length();

            // A line touching a block comment is styled only as comment text, so code before or
            // after the comment on that line is not tokenized.
            CommentRange comment = findOverlappingRange(lineStart, lineEnd,
                    commentRanges);
            // multi-line comments are treated in a special way
            if (comment != null) {
                if (!comment.javadoc)
                    if (comment.start >= lineStart && comment.start <= lineEnd) {
                        int start = event.lineOffset
                                + (comment.start - lineStart);
                        int length = comment.end - comment.start;
                        StyleRange kr = new StyleRange(start, length,
                                getColor(4), null);
                        styles.add(kr);
                    } else if (comment.end >= lineStart && comment.end <= lineEnd) {
                        // The comment closes on this line: the range runs from the line start to
                        // comment.end, plus one.
                        int start = event.lineOffset;
                        int length = comment.end - lineStart + 1;
                        StyleRange kr = new StyleRange(start, length,
                                getColor(4), null);
                        styles.add(kr);
                    } else {
                        // The comment spans the whole line.
                        StyleRange kr = new StyleRange(event.lineOffset,
                                event.lineText.length(),
                                getColor(4), null);
                        styles.add(kr);
                    }
                else {
                    // javadoc tags
                    int tagIndex = event.lineText.indexOf("@");
                    // Javadoc without '@' on the line uses the same three cases in the javadoc
                    // color, getColor(5).
                    if (tagIndex < 0)
                        if (comment.start >= lineStart
                                && comment.start <= lineEnd) {
                            int start = event.lineOffset
                                    + (comment.start - lineStart);
                            int length = comment.end - comment.start;
                            StyleRange kr = new StyleRange(start, length,
                                    getColor(5), null);
                            styles.add(kr);
                        } else if (comment.end >= lineStart
                                && comment.end <= lineEnd) {
                            int start = event.lineOffset;
                            int length = comment.end - lineStart + 1;
                            StyleRange kr = new StyleRange(start, length,
                                    getColor(5), null);
                            styles.add(kr);
                        } else {
                            StyleRange kr = new StyleRange(event.lineOffset,
                                    event.lineText.length(),
                                    getColor(5), null);
                            styles.add(kr);
                        }
                    else {
                        // Only the first '@' is handled: text before it in javadoc color, the tag
                        // up to the next whitespace in bold doc tag color, and the rest in javadoc
                        // color. For line offset 200 and " * @param x", tagIndex is 3 and i stops
                        // at 9, so the ranges are (200, 3), (203, 6) and (209, 2).
                        int start = event.lineOffset;
                        int length = tagIndex;
                        int i = tagIndex;
                        char c;
                        i++;
                        int tagStart = event.lineOffset + tagIndex;
                        while (i < event.lineText.length()
                                && !Character.isWhitespace(c = event.lineText
                                        .charAt(i)))
                            i++;
                        int length2 = i - tagIndex;
                        int start2 = tagStart + length2;
                        int length3 = (event.lineOffset + event.lineText
                                .length())
                                - start2;
                        StyleRange kr;
                        // On the opening line the first range starts at the comment start; on the
                        // closing line the last range ends at comment.end, plus one.
                        if (comment.start >= lineStart
                                && comment.start <= lineEnd) {
                            start = comment.start;
                            length = event.lineOffset + tagIndex - start;
                        } else if (comment.end >= lineStart
                                && comment.end <= lineEnd) {
                            length3 = comment.end - start2 + 1;
                        }
                        kr = new StyleRange(start, length,
                                getColor(5), null);
                        styles.add(kr);
                        kr = new StyleRange(tagStart, length2,
                                getColor(9), null, SWT.BOLD);
                        styles.add(kr);
                        kr = new StyleRange(start2, length3,
                                getColor(5), null);
                        styles.add(kr);
                    }
                }
            }
            // other comments are SINGLE_LINE
            else {
                // No block comment: the line is tokenized alone, so token offsets are relative to
                // the line and lineOffset is added.
                tokenizer.setText(event.lineText);

                while ((tokenType = tokenizer.nextToken()) != JavaTokenizer.EOF) {
                    if (tokenType == JavaTokenizer.OTHER)
                        continue;
                    // Whitespace directly after a bold range is added to it, so a following
                    // keyword can merge too: "public static" becomes one bold range of length 13.
                    if (tokenType == JavaTokenizer.WHITE) {
                        // special handling for whitespaces between bold tokens
                        if (!styles.isEmpty()) {
                            StyleRange lastRange = (StyleRange) styles
                                    .get(styles.size() - 1);
                            if (lastRange.fontStyle == SWT.BOLD) {
                                int start = tokenizer.tokenStart
                                        + event.lineOffset;
                                lastRange = (StyleRange) styles
                                        .get(styles.size() - 1);
                                if (lastRange.start + lastRange.length == start)
                                    lastRange.length += tokenizer.tokenLength();
                            }
                        }
                        continue;
                    }

                    // Not null here, since every type nextToken returns lies within
                    // tokenColorIndex.
                    Color tokenColor = getColor(tokenType);
                    // Keywords always get a range so they can be bold, even when their color
                    // matches the default.
                    if (!tokenColor.equals(defaultColor)
                            || tokenType == JavaTokenizer.KEYWRD) {
                        StyleRange sr = new StyleRange(tokenizer.tokenStart
                                + event.lineOffset, tokenizer.tokenLength(),
                                tokenColor, null);
                        if (tokenType == JavaTokenizer.KEYWRD) {
                            sr.fontStyle = SWT.BOLD;
                        }
                        if (styles.isEmpty())
                            styles.add(sr);

                        else {
                            // A range that is adjacent and similar, per StyleRange.similarTo, is
                            // lengthened instead of a new range being added.
                            StyleRange lastRange = (StyleRange) styles
                                    .get(styles.size() - 1);
                            // try to merge similar styles
                            if (!lastRange.similarTo(sr)
                                    || lastRange.start + lastRange.length != sr.start)
                                styles.add(sr);
                            else
                                lastRange.length += sr.length;
                        }
                    }
                }
            }
            // Only syntax styles are cached; problem ranges stay in problemsByLine.
            lineStyles.put(lineNumber, styles);
            lastStyledLine = Math.max(lineNumber, lastStyledLine);
        }

        List returnStyles;
        // mergeStyles builds a new list when both sides have ranges, so the cached styles are not
        // modified.
        if (problemStyles != null && problemStyles.size() > 0)
            returnStyles = mergeStyles(styles, problemStyles, event.lineOffset,
                    event.lineText.length());
        else
            returnStyles = styles;
        // StyledText reads the ranges for this line from event.styles.
        event.styles = (StyleRange[]) returnStyles
                .toArray(new StyleRange[returnStyles.size()]);
    }

    private List findComments(String text) {
        if (commentRanges != null)
            return commentRanges;
        commentRanges = new ArrayList();
        StringReader reader = new StringReader(text);
        int pos = 0;
        // Nonzero inside a block comment and inside a line comment respectively.
        int currentlyInComment = 0;
        int currentlyInCommentEndLine = 0;
        CommentRange currentRange = new CommentRange();
        // The label lets break maloop end the scan at end of text.
        maloop: try {
            while (true) {
                // inside a line comment: skip to the end of the line
                if (currentlyInCommentEndLine != 0
                        && currentlyInComment == 0) {
                    // Inside a line comment: characters are consumed until a newline ends it or
                    // end of text ends the scan.
                    int c;
                    switch (c = reader.read()) {
                        case '\n':
                            if (currentlyInCommentEndLine != 0)
                                currentlyInCommentEndLine = 0;
                            break;
                        case -1:
                            break maloop;
                    }
                    pos += 1;
                    continue;
                }

                int c;
                switch (c = reader.read()) {
                    // Inside a block comment, '*' then '/' closes it, and end is set one past the
                    // '/'.
                    case '*':
                        if (currentlyInComment != 0) {
                            c = reader.read();
                            pos += 1;
                            if (c == '/') {
                                currentlyInComment = 0;
                                currentRange.end = pos + 1;
                                commentRanges.add(currentRange);
                            }
                        }
                        break;
                    case '/':
                        // a second '/' starts a line comment, a '*' starts a
                        // block comment
                        if ((c = reader.read()) == '/'
                                && currentlyInComment == 0) {
                            // Line comment: the second '/' was consumed, hence the extra pos step.
                            currentlyInCommentEndLine = 1;
                            pos += 1;
                            break;
                        }
                        else if (c == '*' && currentlyInComment == 0) {
                            // A block comment opens at the offset of its '/'.
                            currentRange = new CommentRange();
                            currentRange.start = pos;
                            currentlyInComment = 1;
                            reader.mark(0);
                            c = reader.read();
                            // identify javadoc comments
                            if (c == '*') {
                                currentRange.javadoc = reader.read() != '/';
                            }
                            reader.reset();
                        }
                        pos += 1;
                        break;
                    case -1:
                        // an unterminated block comment ends at the end of the text
                        if (currentlyInComment != 0) {
                            // An unclosed block comment ends at the text length.
                            currentRange.end = pos;
                            commentRanges.add(currentRange);
                        }
                        break maloop;
                }
                pos += 1;
            }
        } catch (IOException e) {
        }
        return commentRanges;
    }
}
