package velsato.framework.widgets.inputfields;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A text user interface with an implementation of a terminal
 *
 * <h6>Events</h6>
 * <dl>
 *  <dt>VerifyEvent</dt><dd>Is thrown whenever the text changes. In this case in can be
 *                          a new char or removing a char</dd>
 * </dl>
 * 
 * <h6>Import</h6>
 * <pre>
 * import velsato.framework.widgets.inputfields.TextTerminal;
 * </pre>
 *
 * <h6>Example</h6>
 * <pre>
 *        shell.setLayout(new GridLayout(2, true));
 *        m_text = new TextTerminal(shell, SWT.BORDER);
 *        m_text2 = new Text(shell, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);
 *        shell.layout();
 *        final long THREAD_COUNT = 10;
 *        for (int i = 0; i < THREAD_COUNT; i++) {
 *            final int x = i;
 *            Thread t = new Thread() {
 *                public void run() {
 *                    for (int i = 0; i < 100; i++) {
 *                        m_text.insertText(x + "\n");
 *                        getDisplay().syncExec(new Runnable() {
 *                        public void run() {
 *                            m_text2.setText("");
 *                            String str = "";
 *                            str += "Char:" + m_text.getCharCount() + "\n";
 *                            str += "CursorPos:" + m_text.getCaretPosition() + "\n";
 *                            str += "Lines:" + m_text.getNumberOfLines() + "\n";
 *                            String text = m_text.getText();
 *                            str += text;
 *                        }
 *                        });
 *                    }
 *                    m_count++;
 *                    if (m_count == THREAD_COUNT) {
 *                        getDisplay().syncExec(new Runnable() {
 *                        public void run() {
 *                            System.out.println("FINISH");
 *                            System.out.println("Char:" + m_text.getCharCount());
 *                        }
 *                        });
 *                    }
 *                }
 *            };
 *            t.start();
 *        }
 * </pre>
 *
 */
public class TextTerminal extends Composite {

    private static final int WIDTH = 80;
    private static final int HEIGHT = 24;
    private static final char EMTPY_CHAR = ' ';

    private static final String LINE = getEmptyLine(WIDTH);

    /**
     * Curret text insert pos
     */
    private int m_cursorPos = 0;
    /**
     * Each entry is one logical line, padded with blanks. A line longer than 80 characters wraps
     * onto len/80 extra display rows.
     */
    private List m_content = new ArrayList();
    /**
     * This is the first visible display row. Wrapped parts of a line count as separate rows, so it
     * is not an index into m_content.
     */
    private int m_topIndex = 0;
    private Font m_font;
    /** The number of lines that shold be displayed */
    private int m_height = HEIGHT;
    /** The height of font is evaluted while creating the widget */
    private int m_fontHeight;
    /** The width of font is evaluted while creating the widget */
    private int m_minWidth;
    /** Is editable or not (readonly) */
    boolean m_editable;
    /** Any selection of form (x --> y) */
    private Point m_selection = null;
    /** Are called whenever the text has changed */
    private ArrayList m_verifylisteners = new ArrayList();
    /** The paint/drawing area */
    Canvas m_drawingArea;
    /** The rectangle of the character where the cursor is.
     * !!! If set to null it needs to be reevaluted */
    Rectangle m_cursorRect;

    // The usedColors
    private Color m_fgColor;
    private Color m_bgColor;
    private Color m_fgSelectionColor;
    private Color m_bgSelectionColor;
    
    /** 
     * Whether in case of a visible change of the content the terminal scrolls
     * automatically to those change, only if the scrollbar is at its max selection.
     * See {@link #setAutoScroll(boolean)}
     */
    private boolean m_scrollOnMaxSelection;

    /**
     * Combination of CR and LF
     */
    public static final char[] CR_LF = new char[] {'\r', '\n'};
    /**
     * CR only
     */
    public static final char[] CR = new char[] {'\r'};
    /**
     * LF only
     */
    public static final char[] LF = new char[] {'\n'};

    /**
     * Characters to be used as line break in
     */
    private char[] m_lineBreakIn = CR_LF;
    /**
     * Characters to be used as line break out
     */
    private char[] m_lineBreakOut = CR_LF;

    /**
     * Create a new TextTerminal
     *
     * @param parent the parent composite.
     * @param style  the style of the control
     */
    public TextTerminal(Composite parent, int style) {
        // Always set the vertical scroll bar
        super(parent, style | SWT.V_SCROLL);

        setLayout(new FillLayout());

        // Extend the standard canvas to have a possibility to specify the size
        m_drawingArea = new Canvas(this, SWT.NO_BACKGROUND) {
            // With no height hint, the preferred height is the content height capped at m_height
            // rows. For example, 15 px rows and 24 lines give at most 360 px. An explicit hint is
            // raised to at least five rows and to the content height.
            public final Point computeSize(int wHint, int hHint) {
                Point size = calcMinSize();
                switch (hHint) {
                    case SWT.DEFAULT:
                        hHint = Math.min(size.y, m_fontHeight * m_height);
                        break;
                    case SWT.MIN:
                        hHint = m_fontHeight * 5;
                        break;
                    default:
                        hHint = Math.max(m_fontHeight * 5, Math.max(hHint, size.y));
                        break;
                }
                size = new Point(wHint == SWT.DEFAULT ? size.x : Math.min(size.x, wHint), hHint);
                return size;
            }

            // The three-argument form forwards to the two-argument form, so layouts always get the
            // same size.
            public final Point computeSize(int wHint, int hHint, boolean changed) {
                return computeSize(wHint, hHint);
            }
        };
        // System colors are copied into new Color objects. The color setters dispose the color
        // they replace, and the dispose listener disposes the current ones, so these colors must
        // be owned by this widget.
        setForeground(new Color(getDisplay(),
                getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB()));
        setBackground(new Color(getDisplay(),
                getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB()));
        setSelectionForeground(new Color(getDisplay(),
                getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB()));
        setSelectionBackground(new Color(getDisplay(),
                getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB()));

        m_font = new Font(getDisplay(), "Courier new", 10, SWT.NORMAL);
        m_drawingArea.setFont(m_font);
        GC gc = new GC(m_drawingArea);
        // The extent of one 80 column blank line gives the row height and the full line width.
        // scrollToVisible, findLocationAt and onPaint divide by m_fontHeight, so this must run
        // before clear() below.
        Point p = gc.textExtent(LINE);
        m_fontHeight = p.y;
        m_minWidth = p.x;
        gc.dispose();

        // Must be executed after the font setting and the setting the lines
        clear();

        m_drawingArea.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                onPaint(e.gc);
            }
        });

        // Thread which opdates the cursor. This is done every 500 milliseconds
        final Thread cursorThread = new Thread() {
            public void run() {
                // This loop runs off the UI thread, and each tick switches to the UI thread with
                // syncExec. The runnable checks isDisposed again because the widget can be
                // disposed between the loop test and the runnable.
                while (!isDisposed()) {
                    getDisplay().syncExec(new Runnable() {
                        public void run() {
                            if (isDisposed() || !isEnabled()) {
                                return;
                            }
                            if (m_editable && m_drawingArea.isFocusControl()) {
                                if (m_cursorRect != null) {
                                    m_drawingArea.redraw(m_cursorRect.x, m_cursorRect.y, m_cursorRect.width,
                                            m_cursorRect.height, false);
                                } else {
                                    m_drawingArea.redraw();
                                }
                                m_drawingArea.update();
                            }
                        }
                    });
                    if (!isDisposed()) {
                        try {
                            sleep(500);
                        } catch (InterruptedException ex) {
                            return;
                        }
                    }
                }
            }
        };
        cursorThread.start();

        addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent event) {
                // Interrupting the thread ends its 500 ms sleep, so it exits. The font and the
                // colors were created by this widget and are released here.
                cursorThread.interrupt();
                m_font.dispose();
                m_fgColor.dispose();
                m_bgColor.dispose();
                m_fgSelectionColor.dispose();
                m_bgSelectionColor.dispose();
            }
        });

        m_drawingArea.addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent event) {
                if (!isEnabled()) {
                    return;
                }
                switch (event.keyCode) {
                    case SWT.TAB:
                        // Only Shift+Tab moves the focus back. A plain Tab falls through and, when
                        // the widget is editable, is inserted like any other character.
                        if (event.stateMask == SWT.SHIFT) {
                            m_drawingArea.traverse(SWT.TRAVERSE_TAB_PREVIOUS);
                            return;
                        }
                        break;
                    default:
                        break;
                }

                if (m_editable) {
                    // stateMask is compared exactly, so Ctrl together with another modifier counts
                    // as normal typing. Other Ctrl keys insert the control character SWT reports.
                    if (event.stateMask == SWT.CTRL) {
                        switch (event.keyCode) {
                            case 'c':
                                // Copy selection to the clipboard
                                copy();
                            break;
                            case 'v':
                                // Insert the Clipboar
                                paste();
                            break;
                            default:
                                // Any other key insert into the text
                                insert(event.character);
                        }
                        return;
                    }

                    // Handle the user line break separate
                    if (event.character == SWT.CR) {
                        // Enter reports m_lineBreakOut to the listeners and moves to the start of
                        // the next line, whatever m_lineBreakIn is set to.
                        lineBreak();
                        return;
                    }
                    // Keys without a character, such as the arrow keys, report 0 and are ignored.
                    if (event.character != 0) {
                        insert(event.character);
                    }
                }
            }

            public void keyReleased(KeyEvent event) {
                // Nothing todo
            }
        });

        m_drawingArea.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent event) {
                // Nothing todo
            }

            public void focusLost(FocusEvent event) {
                m_drawingArea.redraw();
            }
        });

        // Supported events
        final ScrollBar scrollbar = getVerticalBar();
        scrollbar.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // The scrollbar selection is used directly as the first visible display row.
                m_topIndex = scrollbar.getSelection();
                m_drawingArea.redraw();
            }
        });

        _MouseAction mouseAction = new _MouseAction();
        m_drawingArea.addMouseListener(mouseAction);
        m_drawingArea.addMouseMoveListener(mouseAction);
    }

    /**
     * Gets the content position for the desired position
     */
    private int findLocationAt(Point point) {
        int linesCount = getNumberOfLines();
        // row is a display row. A row past the content returns -1, so a click below the text
        // clears the selection.
        int row = m_topIndex + point.y / m_fontHeight;
        // Check the row is within the content
        if (row > linesCount - 1) {
            return -1;
        }

        // This assumes a monospaced font, so one column is the line width divided by 80. For
        // example, a 640 px line gives 8 px per column, and x = 20 maps to column 2.
        int charWidth = m_minWidth / LINE.length();
        int col = point.x / charWidth;

        // lineIndex is the last display row already passed, so it starts at -1. pPos is the caret
        // index where the current content line starts.
        int lineIndex = -1;
        int pPos = 0;
        for (int i = 0; i < m_content.size(); i++) {
            String line = (String) m_content.get(i);
            int len = line.length();
            int sublines = len/WIDTH;
            if (lineIndex + 1 == row) {
                return pPos + col;
            }
            if (lineIndex + sublines >= row) {
                return pPos + col + (lineIndex + sublines - row)*WIDTH + 1;
            }
            lineIndex += sublines;
            pPos += len + 1;
        }        
        return -1;
    }
    

    /**
     * Renders the control
     */
    private void onPaint(GC sourceGC) {
        Rectangle bounds = m_drawingArea.getClientArea();
        Display display = getDisplay();

        // Everything is drawn into an off-screen image and copied in one step. The canvas uses
        // NO_BACKGROUND, so each paint must fill every pixel itself.
        Image doubleBufferImg = new Image(display, bounds);
        GC gc = new GC(doubleBufferImg);

        int linesCount = getNumberOfLines();
        
        Color fadeColor = null;
        // With a height limit and more rows than m_height, the rows above the last m_height are
        // drawn in a color halfway between foreground and background. Black on white gives
        // (127,127,127).
        if ((m_height > 0) && (linesCount > m_height)) {
            RGB bg = m_bgColor.getRGB();
            RGB fg = m_fgColor.getRGB();
            RGB newRgb = new RGB((fg.red + bg.red)>>1, (fg.green + bg.green)>>1, (fg.blue + bg.blue)>>1);
            fadeColor = new Color(display, newRgb);
            gc.setForeground(fadeColor);
        } else {
            gc.setForeground(m_fgColor);
        }
        
        gc.setBackground(m_bgColor);
        gc.fillRectangle(bounds);
        gc.setFont(m_font);

        // Calculate the number of lines
        int maxLines = bounds.height / m_fontHeight;

        int lineIndex = 0;

        int y = bounds.y;
        int pos = 0;
        boolean cursorDone = false;
        
        // There is a valid range
        int startPos = -1;
        int endPos = -1;
        if (isSelected()) {
            startPos = Math.min(m_selection.x, m_selection.y);
            // The selection includes both of its ends, so +1 makes the end exclusive. min and max
            // handle a drag in either direction.
            endPos = Math.max(m_selection.x, m_selection.y) + 1;
        }
        
        boolean coloredText = false;
        for (int i = 0; i < m_content.size(); i++) {
            String fullLine = (String) m_content.get(i);
            int len = fullLine.length();

            for (int off = 0; off < len; off += WIDTH) {
                // Once the remaining rows fit into m_height, the normal color returns and the fade
                // color, created anew on each paint, is released.
                if ((m_height > 0) && (((linesCount - lineIndex) <= m_height) && (fadeColor != null))) {
                    gc.setForeground(coloredText ? m_fgSelectionColor : m_fgColor);
                    fadeColor.dispose();
                    fadeColor = null;
                }
                String line = fullLine.substring(off, Math.min(off + WIDTH, len));
                line = line.replace(EMTPY_CHAR, EMTPY_CHAR);
                
                int added = 0;
                // The first part of every content line except the first carries one extra position
                // for the line break before it. This keeps pos in caret index units.
                if ((off == 0) && (i > 0)) {
                    added = 1;
                }
                int len2 = line.length() + added;
                
                if (lineIndex >= m_topIndex && lineIndex - m_topIndex < maxLines) {
                    
                    
                    int sPos = -1;
                    int ePos = -1;
                    if (startPos >= 0) {
                        // A selection that began on an earlier row stays active. coloredText
                        // carries the selection colors across rows until the row holding the end
                        // is drawn.
                        if ((startPos < pos) && (endPos >= pos) && !coloredText) {
                            coloredText = true;
                            gc.setBackground(m_bgSelectionColor);
                            gc.setForeground(m_fgSelectionColor);                        
                        }                        
                        if ((startPos >= pos) && (startPos < pos + len2)) {
                            sPos = startPos - pos - added;
                        } 
                        if ((endPos >= pos) && (endPos < pos + len2)) {
                            ePos = line.length() - (pos + len2 - endPos);
                        }
                    }
                    
                    if (sPos >= 0) {
                        String init = line.substring(0, sPos);
                        gc.drawString(init, bounds.x, y);
                        int xPos = bounds.x + gc.stringExtent(init).x;
                        
                        coloredText = true;
                        gc.setBackground(m_bgSelectionColor);
                        gc.setForeground(m_fgSelectionColor);                        
                        
                        if (ePos < 0) {
                            
                            String part = line.substring(sPos);
                            gc.drawString(part, xPos, y);
                        } else {
                            String part = line.substring(sPos, ePos);
                            gc.drawString(part, xPos, y);
                            xPos = xPos + gc.stringExtent(part).x;
                            
                            coloredText = false;
                            gc.setBackground(m_bgColor);
                            gc.setForeground(fadeColor == null ? m_fgColor : fadeColor);
                            gc.drawString(line.substring(ePos), xPos, y);
                        }
                    } else if (ePos >= 0) {
                        String init = line.substring(0, ePos);
                        gc.drawString(init, bounds.x, y);
                        int xPos = bounds.x + gc.stringExtent(init).x;
                        
                        coloredText = false;
                        gc.setBackground(m_bgColor);
                        gc.setForeground(fadeColor == null ? m_fgColor : fadeColor);
                        
                        gc.drawString(line.substring(ePos), xPos, y);
                    } else {
                        gc.drawString(line, bounds.x, y);
                    }
                    if (!cursorDone && m_cursorPos >= pos && m_cursorPos <= pos + len2) {
                        cursorDone = true;
                        long cur = System.currentTimeMillis();
                        String sub = line.substring(0, m_cursorPos - pos - added);
                        int x = gc.stringExtent(sub).x;
                        // The caret is drawn only in even 500 ms slots of the clock. The cursor
                        // thread repaints every 500 ms, which makes the caret blink.
                        if (((cur / 500) & 1) == 0 && m_drawingArea.isFocusControl() && m_drawingArea.isEnabled() && m_editable) {
                            gc.drawLine(bounds.x + x, y, bounds.x + x, y + m_fontHeight);
                        }
                        // Set as new position
                        m_cursorRect = new Rectangle(bounds.x + x, y, 2, m_fontHeight+1); 
                    }
                    y += m_fontHeight;
                }

                pos += len2;
                lineIndex++;

                // Painting stops once the view is full; later rows cannot be seen.
                if (lineIndex - m_topIndex >= maxLines) {
                    break;
                }
            }
        }
        sourceGC.drawImage(doubleBufferImg, 0, 0);
        gc.dispose();
        doubleBufferImg.dispose();
    }

    public boolean isSelected() {
        if ((m_selection != null) && (m_selection.x >= 0) && (m_selection.y >= 0)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the cursor position
     *
     * @param position the new position
     */
    public synchronized void setCaretIndex(int position) {
        // The index is capped at the character count, so the caret cannot pass the end.
        setCursorIndexInternal(Math.min(position, getCharCount()));
        scrollToVisible(getLineIndex(m_cursorPos));
    }
    
    private void setCursorIndexInternal(int index) {
        m_cursorPos = index;
        // When the caret moves, the cached rectangle is dropped. The next blink then repaints the
        // whole area, and the paint code records the new rectangle.
        m_cursorRect = null;
    }

    /**
     * Sets the number of lines.
     * @param height the number of lines to display, no scrolling
     */
    public synchronized void setHeight(int height) {
        m_height = height;
        redrawInternal();
    }

    /**
     * Relative caret position (e.g. which can be takes from
     * {@link #getCaretPosition()}. 
     * <p/>
     * Difference to {@link #setCaretIndex(int)} is that here the 
     * line is not the absolute internal line, but the line relative
     * to the last line e.g. if a height is set. So in this case the 
     * setCaretPosition(0, 0) will always set the cursor to the true 
     * zero position
     * @param col zero based
     * @param line zero based
     */
    public void setCaretPosition(int col, int line) {
        synchronized (this) {
            int linesCount = getNumberOfLines();
            // Once the content exceeds m_height, line counts from the first of the last m_height
            // rows. For example, with 30 rows and a height of 24, line 0 becomes row 6.
            if ((m_height > 0) && (linesCount > m_height)) {
                line = linesCount - m_height + line;
            }
            // A line beyond the end is created by adding line - linesCount + 1 blank lines. With 3
            // rows, line 5 adds 3 lines.
            if (line >= linesCount) {
                for (int i = 0; i <= line - linesCount; i++) {
                    m_content.add(LINE);    // Add blank line(s)
                }
            }
            int num = -1;
            int pos = 0;
            for (int i = 0; i < m_content.size(); i++) {
                String currentLine = (String) m_content.get(i);
                int len = currentLine.length();
                int sublines = len/WIDTH;
                if (num + 1 == line) {
                    setCursorIndexInternal(pos + col);
                    break;
                }
                if (num + sublines >= line) {
                    setCursorIndexInternal(pos + col + (num + sublines - line)*WIDTH);
                    break;
                }
                num += sublines;
                pos += len + 1;
            }
        }
        // This scroll runs after the lock is released. From another thread, scrollToVisible waits
        // in syncExec for a runnable that calls the synchronized getNumberOfLines, so holding the
        // monitor here would block the UI thread.
        scrollToVisible(line);
    }

    private Point calcMinSize() {
        // Parse the lines
        int lines = getNumberOfLines();
        int lineHeight = lines * m_fontHeight;
        return new Point(m_minWidth, lineHeight);
    }

    /**
     * @return the caret index
     */
    public int getCaretIndex() {
        return m_cursorPos;
    }

    /**
     * @return the caret position
     */
    public synchronized Point getCaretPosition() {
        int line = getLineIndex(m_cursorPos);
        int offset = getOffsetInLine(m_cursorPos);
        // x -> offset, y -> row
        return new Point(offset, line);
    }

    /**
     * Clears the Text. This makes it blank.<p/>
     * After that a TopIndex is set to 0 and a caret position to 0|0
     */
    public synchronized void clear() {
        m_topIndex = 0;
        // The list is refilled with one blank line, because lookups such as m_content.get(line)
        // expect at least line 0 to exist.
        m_content.clear();
        setCursorIndexInternal(0);
        m_content.add(LINE); // Should be one to begin with
        scrollToVisible(m_topIndex);
    }

    /**
     * Trims the text down to the number of lines if height is greater than zero.
     */
    public synchronized void trim() {
        if (m_height <= 0) {
            return;
        }
        int lines = getNumberOfLines();
        int removed = 0;
        // Rows are removed from the top. A wrapped first line loses 80 characters per row;
        // otherwise the whole line is removed and counted as 80 characters plus its line break.
        while (lines > m_height) {
            String line = (String) m_content.get(0);
            int len = line.length();
            if (len > WIDTH) {
                String remain = line.substring(WIDTH);
                m_content.set(0, remain);
                removed += WIDTH;
            } else {
                m_content.remove(0);
                removed += WIDTH + 1;
            }
            lines--;
        }
        if (removed > 0) {
            m_topIndex = 0;
            // The caret moves back by the removed positions so it stays on the same character.
            // Removing one 80 character line moves it back by 81.
            setCursorIndexInternal(m_cursorPos - removed);
            scrollToVisible(m_topIndex);
        }
    }

    /**
     * Gets the number of characters mapped into the
     * {@link #getCaretIndex()}
     *
     * @return the number of characters.
     */
    public synchronized int getCharCount() {
        // Counting starts at -1 so that n lines add only n-1 line breaks, each line break taking
        // one caret position. Two lines of 80 characters give -1 + 81 + 81 = 161, the index just
        // after the last character.
        int count = -1;
        for (Iterator iter = m_content.iterator(); iter.hasNext();) {
            String line = (String) iter.next();
            count += line.length() + 1;
        }
        return count;
    }

    /**
     * Gets the total number of lines
     *
     * @return the number of lines
     */
    public synchronized int getNumberOfLines() {
        int number = 0;
        int linesCount = m_content.size();
        for (int i = 0; i < linesCount; i++) {
            String line = ((String) m_content.get(i));
            number++;
            int len = line.length();
            if (len > WIDTH) {
                number += len/WIDTH;
            }
        }
        return number;
    }

    /**
     * Calculates the real cursor offset for the given row
     *
     * @param row the row
     * @return the offset
     */
    private int getCursorOffset(int row) {
        int offset = 0;
        for (int i = 0; i < m_content.size(); i++) {
            // Returns the caret index where content line row starts. For lines of 80 and 80
            // characters, row 1 gives 81. A row beyond the list gives the sum of all lengths plus
            // one per line, one more than getCharCount.
            if (i == row) {
                return offset;
            }
            String line = ((String) m_content.get(i));
            offset += line.length() + 1;
        }
        return offset;
    }

    private int getLineIndex(int cursorPos) {
        int pos = 0;
        for (int i = 0; i < m_content.size(); i++) {
            String line = ((String) m_content.get(i));
            int len = line.length();
            // A caret at an offset equal to the line length belongs to this line, not the next.
            // With two 80 character lines, index 80 is the end of line 0 and index 81 is the start
            // of line 1. An index past the end maps to line 0.
            if (pos + len >= cursorPos) {
                return i;
            }
            pos += len + 1;
        }
        return 0;
    }

    private int getOffsetInLine(int cursorPos) {
        int pos = 0;
        for (int i = 0; i < m_content.size(); i++) {
            String line = ((String) m_content.get(i));
            int len = line.length();
            // This uses the same boundary rule as getLineIndex. With two 80 character lines, index
            // 81 gives offset 0 in line 1. An index past the end gives 0.
            if (pos + len >= cursorPos) {
                return cursorPos - pos;
            }
            pos += len + 1;
        }
        return 0;
    }

    private static String getEmptyLine(int command) {
        String str = "";
        for (int i = 0; i < command; i++) {
            str += EMTPY_CHAR;
        }
        return str;
    }

    /**
     * Sets the character sequence used for a line break. By default this is
     * set to {@link #CR_LF combination of CR and LF}
     * 
     * @param  lineBreak  the character sequence were to use for the line break
     *                    if null or empty the break is ignored
     */
    public synchronized void setLineBreakIn(char[] lineBreak) {
        if ((lineBreak == null) || (lineBreak.length == 0)) {
            return;
        }
        m_lineBreakIn = lineBreak;
    }

    /**
     * Sets the character sequence used for a line break. By default this is
     * set to {@link #CR_LF combination of CR and LF}
     * 
     * @param  lineBreak  the character sequence were to use for the line break
     *                    if null or empty the break is ignored
     */
    public synchronized void setLineBreakOut(char[] lineBreak) {
        if ((lineBreak == null) || (lineBreak.length == 0)) {
            return;
        }
        m_lineBreakOut = lineBreak;
    }

    /**
     * Gets the characters used as line break in
     */
    public char[] getLineBreakIn() {
        return m_lineBreakIn;
    }

    /**
     * Gets the characters used as line break out
     */
    public char[] getLineBreakOut() {
        return m_lineBreakOut;
    }

    /**
     * Clears the given visible lines by filling them with blanks. The new 
     * content will only be set if the VerifyEvent is not canceled.<p/>
     * <pre>
     * {@code 
     * event.widget => this
     * event.start  => line index of top visible
     * event.end    => line index after the highest line
     * event.text   => empty string
     * }
     * </pre> 
     * @param fromLine lowest line to be cleared (inclusive)
     * @param toLine highest line to be cleared (inclusive)
     */
    public void clearVisibleLines(final int fromLine, final int toLine) {
        if (isDisposed()) {
            return;
        }
        if (Thread.currentThread() == getDisplay().getThread()) {
            clearVisibleLinesInternal(fromLine, toLine);
            return;   
        }
        getDisplay().syncExec(new Runnable() {
            public void run() {
                clearVisibleLinesInternal(fromLine, toLine);
            }
        });
    }
    
    private void clearVisibleLinesInternal(int fromLine, int toLine) {
        // A negative fromLine means the top row, and a negative toLine means one page further. For
        // example, a 360 px area with 15 px rows holds 24 rows, so fromLine 10 gives toLine 34.
        int maxVisibleLines = m_drawingArea.getClientArea().height / m_fontHeight;
        if (fromLine < 0) {
            fromLine = m_topIndex;
        }
        if (toLine < 0) {
            toLine = fromLine + maxVisibleLines;
        }
        Event event = new Event();
        event.widget = this;
        event.start = getLineIndex(m_topIndex);
        event.end = getLineIndex(toLine + 1);
        event.text = "";
        VerifyEvent ev = new VerifyEvent(event);
        if (!fireVerifyEvent(ev)) {
            return;
        }
        int lineIndex = 0;
        for (int i = 0; i < m_content.size(); i++) {
            String line = (String) m_content.get(i);
            int lineLength = line.length();
            // Cleared parts are replaced by the same number of blanks, so line lengths and every
            // caret index stay the same.
            if (lineLength == WIDTH) {
                if ((lineIndex >= fromLine) && (lineIndex <= toLine)) {
                    m_content.set(i, LINE);
                }
                lineIndex++;
            } else {
                String newLine = "";
                boolean changed = false;
                for (int offset = 0; offset <= lineLength; offset += WIDTH) {
                    lineIndex++;
                    String subLine = line.substring(offset, Math.min(offset + WIDTH, line.length()));
                    if ((lineIndex < fromLine) || (lineIndex > toLine)) {
                        newLine += subLine;
                    } else {
                        newLine += getEmptyLine(subLine.length());                        
                        changed = true;
                    }                    
                }
                if (changed) {
                    m_content.set(i, newLine);
                }
            }
            if (lineIndex + m_topIndex >= toLine) {
                break;
            }            
        }
        redrawInternal();
    }
    
    /**
     * Insert the text into the current position whereas the linebreaks will be handled
     * as line feeds.
     * 
     * @param  text  the text to insert with linebreak converted
     */
    public void insertText(String text) {
        int row = -1;
        Event event = new Event();
        event.widget = this;
        event.start = m_cursorPos;
        event.end = m_cursorPos + text.length();
        event.text = text;
        VerifyEvent ev = new VerifyEvent(event);
        // One verify event covers the whole string. The characters below are applied without
        // further events.
        if (!fireVerifyEvent(ev)) {
            return;
        }
        synchronized (this) {
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int ctrlRow = insertInternal(chars[i]);
                if (ctrlRow >= 0) {
                    row = ctrlRow;
                }               
            }
        }
        // Scrolling happens outside the lock for the same reason as in setCaretPosition.
        if (row >= 0) {
            scrollToVisible(getNumberOfLines() - 1);
        }
    }    

    /**
     * Sets the char at cursor position, overwriting the character there.
     * 
     * @param c the character
     * @param doCheck if true a VerifyEvent is thrown and if canceled the method returns -1
     *
     * @return the line where the character has been set or -1
     */
    private int setCharInternal(char c, boolean doCheck) {
        if (doCheck) {    
            Event event = new Event();
            event.widget = this;
            event.start = m_cursorPos;
            event.end = m_cursorPos - 1;
            event.text = String.valueOf(c);
            VerifyEvent ev = new VerifyEvent(event);
            if (!fireVerifyEvent(ev)) {
                return -1;
            }
        }
        int line = getLineIndex(m_cursorPos);
        int offset = getOffsetInLine(m_cursorPos);

        String str = (String) m_content.get(line);
        String insert = str.substring(0, offset);
        insert += c;
        // Text is overwritten, not inserted: the character at the caret is replaced. The line only
        // grows when the caret sits at its end, so writing past column 80 makes the line wrap onto
        // another display row.
        if (offset < str.length()) {
            insert = insert.concat(str.substring(offset + 1));
        }
        m_content.set(line, insert);
        setCursorIndexInternal(m_cursorPos + 1);
        return line;
    }

    /**
     * Removes the character in front of the cursor<br/>
     */
    public void backspace() {
        Event event = new Event();
        event.widget = this;
        event.start = m_cursorPos;
        event.end = m_cursorPos - 1;
        event.text = "\b";
        VerifyEvent ev = new VerifyEvent(event);
        if (!fireVerifyEvent(ev)) {
            return;
        }
        int line;
        synchronized (this) {
            line = backspaceInternal();
        }
        if (line >= 0) {
            scrollToVisible(getNumberOfLines() - 1);
        }
    }
    
    private int backspaceInternal() {
        int line = getLineIndex(m_cursorPos);
        int offset = getOffsetInLine(m_cursorPos);

        String str = (String) m_content.get(line);

        if (offset > 0) {
            String left = str.substring(0, offset - 1);
            String right = str.substring(offset, str.length());
            // One blank is appended for the removed character, so the line keeps its length and
            // later columns stay aligned.
            right += EMTPY_CHAR;
            m_content.set(line, left.concat(right));
        } else if (offset == 0) {
            // At column 0 of the first line there is nothing to join, and the caret stays where it
            // is.
            if (line <= 0) {
                return line;
            }
            String temp = (String) m_content.get(line - 1);
            temp += str;
            m_content.set(line - 1, temp);
            m_content.remove(line);
        }
        // After a join, the caret moves back one position and lands on the old end of the previous
        // line, because the removed line break counted as one position.
        setCursorIndexInternal(m_cursorPos - 1);
        return line;
    }

    /**
     * Sets the cursor at the beginning of the current line.
     * If already at the beginning, this does nothing.
     */
    public void carriageReturn() {
        Event event = new Event();
        event.widget = this;
        event.start = m_cursorPos;
        event.end = m_cursorPos;
        event.text = new String(CR);
        VerifyEvent ev = new VerifyEvent(event);
        if (!fireVerifyEvent(ev)) {
            return;
        }
        synchronized (this) {
            carriageReturnInternal();
            redrawInternal();
        }
    }
    
    private void carriageReturnInternal() {        
        // The offset is measured within the whole content line. A caret on a wrapped part
        // therefore returns to the start of the logical line, not to the start of the display row.
        int offset = getOffsetInLine(m_cursorPos);
        if (offset > 0) {
            setCursorIndexInternal(m_cursorPos - offset);
        }
    }

    /**
     * Sets the cursor to the beginning of the next line. If the cursor is in
     * the last line, a new line will be created.
     */
    public void lineFeed() {
        Event event = new Event();
        event.widget = this;
        event.start = m_cursorPos;
        event.end = m_cursorPos + 1;
        event.text = new String(LF);
        VerifyEvent ev = new VerifyEvent(event);
        if (!fireVerifyEvent(ev)) {
            return;
        }
        int line;
        synchronized (this) {
            line = lineFeedInternal();
        }
        if (line >= 0) {
            scrollToVisible(getNumberOfLines() - 1);
        }
    }
    
    private int lineFeedInternal() {
        int line = getLineIndex(m_cursorPos);
        // A line feed on the last line first appends an 80 blank line, so there is always a next
        // line to move to.
        if (line == m_content.size() - 1) {
            m_content.add(LINE);
        }
        // The caret goes to column 0 of the next line; the current column is not kept.
        setCursorIndexInternal(getCursorOffset(line + 1));        
        return line + 1;
    }
    
    /**
     * Sets the autoscroll feature. If autoscroll is true, each view scroll
     * by the control is only executed if the scroollbar is at its maximum
     * selection. 
     * @param autoScroll if true, scrolls only if at max scroll end 
     */
    public void setAutoScroll(boolean autoScroll) {
        m_scrollOnMaxSelection = autoScroll;
    }

    private void scrollToVisible(final int line) {
        if (isDisposed()) {
            return;
        }
        Runnable run = new Runnable() {
            public void run() {
                // With autoscroll on and the user scrolled away from the bottom, the view stays
                // where it is. The scrollbar is still updated for the new row count.
                if (!m_scrollOnMaxSelection || isMaxScrollValue()) {
                    int row = line;
                    if (row < 0) {
                        row = 0;
                    }
                    int height = m_drawingArea.getClientArea().height;
                    // Internal Top Row
                    int maxRows = height / m_fontHeight;
                    if (row < m_topIndex) {
                        m_topIndex = row;
                    } else if (row >= m_topIndex + maxRows) {
                        m_topIndex = row - maxRows + 1;
                    }
                }
                updateScrollbar();
                m_drawingArea.redraw();
                update();
            }
        };
        if (Thread.currentThread() == getDisplay().getThread()) {
            run.run();
        } else {
            getDisplay().syncExec(run);
        }
    }

    private void redrawInternal() {
        if (isDisposed()) {
            return;
        }
        if (Thread.currentThread() == getDisplay().getThread()) {
            m_drawingArea.redraw();
            update();
        } else {
            // asyncExec lets the calling thread continue; the repaint happens later on the UI
            // thread.
            getDisplay().asyncExec(new Runnable() {
                public void run() {
                    m_drawingArea.redraw();
                    update();
                }
            });
        }
    }

    /**
     * Recalculates size and selection of scrollbar
     */
    private void updateScrollbar() {
        int height = m_drawingArea.getClientArea().height;
        int visibleLines = (height / m_fontHeight);
        ScrollBar scrollBar = getVerticalBar();
        int minimum = getNumberOfLines();
        // The scrollbar is enabled only when there are more rows than fit. An area smaller than
        // one row gives 0 visible lines and disables it. The setValues arguments are selection,
        // minimum, maximum, thumb, increment and page increment.
        if ((visibleLines != 0) && (minimum > visibleLines)) {
            scrollBar.setEnabled(true);
            scrollBar.setValues(m_topIndex, 0, minimum, visibleLines, 1, visibleLines);
        } else {
            scrollBar.setEnabled(false);            
        }
    }
    
    /**
     * Determines if the scrollbar is at its max selection.
     * @return true, if the scrollbar is at its max selection
     */
    private boolean isMaxScrollValue() {
        ScrollBar scrollBar = getVerticalBar();
        // If disabled, always on maximum
        if (!scrollBar.isEnabled() || 
             (scrollBar.getMaximum() == scrollBar.getSelection() 
                                        + scrollBar.getThumb())) {
            return true;
        }
        return false;
    }
        
    private void lineBreak() {
        // Event thrown with the orgiginal char codes of the line break
        synchronized (this) {
            Event event = new Event();
            event.widget = this;
            event.start = m_cursorPos;
            event.end = m_cursorPos;
            event.text = new String(m_lineBreakOut);
            VerifyEvent ev = new VerifyEvent(event);
            if (!fireVerifyEvent(ev)) {
                return;
            }
            // Carriage return first, then line feed, puts the caret at the start of the next line.
            // A single verify event reports the whole m_lineBreakOut.
            carriageReturnInternal();
            int line = lineFeedInternal();
            if (line >= 0) {
                scrollToVisible(getNumberOfLines() - 1);
            } else {
                redrawInternal();    
            }
        }
    }
    
    /**
     * Inserts the character at current cursor position.<br/>
     * For the line breaks the following behaviour is implemented:<br/>
     * - FF (Form Feed) is completly ignored<br/>
     * - CR or LF which alone is the line break: cursor is set to the beginning of the next line<br/>
     * - LF as part of a two character line break: cursor is moved one line down<br/>
     * - CR as part of a two character line break: cursor is set to the beginning of the line<br/>
     * - otherwise the character is set like any other character
     *
     * @param c the Character
     * @see #setLineBreakIn(char[])
     */
    public synchronized void insert(char c) {
        switch (c) {
            case '\b':
                backspace();
            return;
            case '\n': {
                // With the default CR LF setting, '\r' only returns to column 0 and '\n' only
                // moves down, so the pair gives a single break. A lone CR or LF setting does both.
                // Otherwise the character is written like any other.
                if ((m_lineBreakIn.length == 1) && (m_lineBreakIn[0] == '\n')) {
                    // LF is the line break
                    carriageReturn();
                    lineFeed();
                    return;
                }
                if ((m_lineBreakIn.length > 1) && ((m_lineBreakIn[0] == '\n') || (m_lineBreakIn[1] == '\n'))) {
                    // LF is part of the line break
                    lineFeed();
                    return;
                }
                int line = setCharInternal(c, true);
                if (line >= 0) {
                    scrollToVisible(getNumberOfLines() - 1);
                }
            return;
            }
            case '\f':
                // Form Feed = do nothing, ignore
            return;
            case '\r': {
                if ((m_lineBreakIn.length == 1) && (m_lineBreakIn[0] == '\r')) {
                    // CR is the line break
                    carriageReturn();
                    lineFeed();
                    return;
                }
                if ((m_lineBreakIn.length > 1) && ((m_lineBreakIn[0] == '\r') || (m_lineBreakIn[1] == '\r'))) {
                    // CR is part of the line break
                    carriageReturn();
                    return;
                }
                int line = setCharInternal(c, true);
                if (line >= 0) {
                    scrollToVisible(getNumberOfLines() - 1);
                }
            return;
            }
            default: {
                int line = setCharInternal(c, true);
                if (line >= 0) {
                    scrollToVisible(getNumberOfLines() - 1);
                }
            break;
            }
        }
    }

    
    /*
     * inserts the char and return the line if a scroll should be done
     */
    private int insertInternal(char c) {
        // This is the same routing as insert, but without verify events. It returns the row to
        // scroll to, or -1 for none.
        switch (c) {
            case '\b':
                return backspaceInternal();
            case '\f':
                // Form Feed = do nothing, ignore
            return -1;
            case '\n':
                if ((m_lineBreakIn.length == 1) && (m_lineBreakIn[0] == '\n')) {
                    // Position the cursor at the beginning of the next line
                    carriageReturnInternal();
                    return lineFeedInternal();
                }
                if ((m_lineBreakIn.length > 1) && ((m_lineBreakIn[0] == '\n') || (m_lineBreakIn[1] == '\n'))) {
                    // LF is part of the line break
                    return lineFeedInternal();
                }
                return setCharInternal(c, false);
            case '\r':
                if ((m_lineBreakIn.length == 1) && (m_lineBreakIn[0] == '\r')) {
                    // Position the cursor at the beginning of the next line
                    carriageReturnInternal();
                    return lineFeedInternal();
                }
                if ((m_lineBreakIn.length > 1) && ((m_lineBreakIn[0] == '\r') || (m_lineBreakIn[1] == '\r'))) {
                    // CR is part of the line break
                    carriageReturnInternal();
                    return -1;
                }
                return setCharInternal(c, false);
            default:
                return setCharInternal(c, false);
        }
    }
    
    /**
     * Copies the text from the selection to the 
     * clipboard
     */
    private void copy() {
        if (isSelected()) {
            Clipboard cb = new Clipboard(getDisplay());
            String text = null;
            int startPos = Math.min(m_selection.x, m_selection.y);
            // +1 makes the end exclusive, matching the inclusive selection used in painting.
            int endPos = Math.max(m_selection.x, m_selection.y) + 1;
            int startLine = getLineIndex(startPos);
            int endLine = getLineIndex(endPos);
            if (startLine == endLine) {
                text = (String) m_content.get(startLine);
                text = text.substring(getOffsetInLine(startPos),
                                      getOffsetInLine(endPos));
                // The text may contain empty chars which need to be replaced
                text = text.replace(EMTPY_CHAR, ' ');
                if (text.length() > 0) { // Length 0 is not allowed to be set
                    cb.setContents(new Object[] {text},
                    new Transfer[] {TextTransfer.getInstance()});
                }
            } else {
                String line;
                int off = getOffsetInLine(startPos);
                line = (String) m_content.get(startLine);
                text = line.substring(off);

                for (int num = startLine + 1; num < endLine; num++) {
                    line = (String) m_content.get(num);
                    text += '\n' + line;
                }
                // The last line is taken only up to the end offset and trimmed. Lines are joined
                // with '\n'.
                line = (String) m_content.get(endLine);
                off = getOffsetInLine(endPos);
                text += '\n' + trimString(line.substring(0, off));
                text = trimString(text);
                if (text.length() > 0) {
                    cb.setContents(new Object[] {text},
                    new Transfer[] {TextTransfer.getInstance()});
                }
            }
            cb.dispose();
        }
    }

    private void paste() {
        Clipboard cb = new Clipboard(getDisplay());
        // This is null when the clipboard holds no text. Pasting goes through insertText, so line
        // breaks are converted and one verify event fires.
        String text = (String) cb
        .getContents(TextTransfer.getInstance());
        cb.dispose();
        if ((text != null) && (text.length() > 0)) {
            insertText(text);
        }
    }

    /**
     * Sets whether the text can be edited by the user.
     */
    public void setEditable(boolean flag) {
        m_editable = flag;
        redrawInternal();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Composite#setEnabled(boolean)
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The scrollbar is disabled together with the widget. On re-enabling it is recomputed,
        // because its state depends on the row count.
        m_drawingArea.setEnabled(enabled);
        if (!enabled) {
            getVerticalBar().setEnabled(false);
        } else {
            updateScrollbar();
        }
    }

    /**
     * The content of the text is clear and then the text is inserted.
     * Conversion of line breaks is done.
     */
    public void setText(String text) {
        Event event = new Event();
        event.widget = this;
        event.start = 0;
        event.end = text.length();
        event.text = text;
        VerifyEvent ev = new VerifyEvent(event);
        if (!fireVerifyEvent(ev)) {
            return;
        }    
        synchronized (this) {
            // One event with start 0 and end at the text length covers the whole replacement. The
            // characters are then applied without further events.
            clear();
            char[] chars = text.toCharArray();
            int row = -1;
            for (int i = 0; i < chars.length; i++) {
                int ctrlRow = insertInternal(chars[i]);
                if (ctrlRow >= 0) {
                    row = ctrlRow;
                }               
            }
            if (row >= 0) {
                scrollToVisible(row);
            }
        }
    }

    /**
     * Any empty chars are replaced with spaces at returning the text
     */
    public synchronized String getText() {
        StringBuffer buffer = new StringBuffer();
        // Parse the lines
        for (int i = 0; i < m_content.size(); i++) {
            if (i > 0) {
                // Lines are always joined with '\n', whatever m_lineBreakOut is, and each line is
                // trimmed of leading and trailing blanks.
                buffer.append("\n");
            }
            String line = getTrimmedLine(i);
            buffer.append(line);
        }
        return buffer.toString();
    }

    private String getTrimmedLine(int row) {
        // The text may contain empty chars which need to be replaced
        return trimString((String) m_content.get(row));
    }

    /**
     * Trimms the given String and converts the hidden space to normal spaces
     */
    private String trimString(String str) {
        // Only trimm the content but to not the get the text
        char[] data = str.toCharArray();
        int start = 0, end = data.length - 1;
        // For example, "  ab  " becomes "ab", and an all-blank line becomes "".
        while (start <= end && data[start] == EMTPY_CHAR) {
            start++;
        }
        while (end >= start && data[end] == EMTPY_CHAR) {
            end--;
        }
        String text = end >= start ? new String(data, start, end + 1 - start):"";
        text = text.replace(EMTPY_CHAR, ' ');
        return text;
    }

    /**
     * Adds a VerifyListener to the Text. This is called when the
     * text content has changed
     * @param listener the VerifyListener
     */
    public void addVerifyListener(VerifyListener listener) {
        m_verifylisteners.add(listener);
    }

    /**
     * Fires the VerifyEvent code because of a text change and returns the flag passed
     *
     * @param e event info
     * @return the doit value of the VerifyEvent
     */
    private boolean fireVerifyEvent(final VerifyEvent e) {
        if (isDisposed()) {
            return false;
        }
        if (Thread.currentThread() == getDisplay().getThread()) {
            return fireVerifyEventInternal(e);
        }
        // From another thread, the listeners run on the UI thread through syncExec, and doit is
        // read after it returns. A disposed widget returns false, so no change is applied.
        getDisplay().syncExec(new Runnable() {
            public void run() {
                fireVerifyEventInternal(e);
            }
        });
        return e.doit;
    }

    private boolean fireVerifyEventInternal(VerifyEvent e) {
        for (Iterator iter = m_verifylisteners.iterator(); iter.hasNext();) {
            VerifyListener listener = (VerifyListener) iter.next();
            listener.verifyText(e);
            // The first listener that vetoes stops the remaining ones.
            if (!e.doit) {
                return false;
            }
        }
        return true;
    }

    public void setSelectionBackground(Color newColor) {
        if (newColor != null) {
            // The widget takes ownership of newColor. The previous color is disposed here and the
            // current one when the widget is disposed, so a caller must not dispose or share the
            // color it passes in. null is ignored.
            if (m_bgSelectionColor != null) {
                m_bgSelectionColor.dispose();
            }
            m_bgSelectionColor = newColor;
            m_drawingArea.redraw();            
        }
    }

    public void setSelectionForeground(Color newColor) {
        if (newColor != null) {
            // Same ownership rule as setSelectionBackground: the old color is disposed and the new
            // one belongs to the widget.
            if (m_fgSelectionColor != null) {
                m_fgSelectionColor.dispose();
            }
            m_fgSelectionColor = newColor;
            m_drawingArea.redraw();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Composite#setBackground(org.eclipse.swt.graphics.Color)
     */
    public void setBackground(Color newColor) {
        if (newColor != null) {
            // Same ownership rule: the replaced color is disposed. The canvas gets the color too,
            // because it paints the visible area.
            if (m_bgColor != null) {
                m_bgColor.dispose();
            }
            m_bgColor = newColor;
            super.setBackground(newColor);
            m_drawingArea.setBackground(newColor);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Composite#setForeground(org.eclipse.swt.graphics.Color)
     */
    public void setForeground(Color newColor) {
        if (newColor != null) {
            // Same ownership rule as setBackground.
            if (m_fgColor != null) {
                m_fgColor.dispose();
            }
            m_fgColor = newColor;
            super.setForeground(newColor);
            m_drawingArea.setForeground(newColor);
        }
    }

    /**
     * Handles the text selection by mouse
     */
    private class _MouseAction implements MouseListener, MouseMoveListener {
        public void mouseDoubleClick(MouseEvent event) {
            Point point = new Point(event.x, event.y);            
            int pos = findLocationAt(point);
            if (pos >= 0) {
                int lineNum =  getLineIndex(pos);
                int offset =  getOffsetInLine(pos);
                String line = (String) m_content.get(lineNum);
                char[] data = line.toCharArray();            
                int startOff = offset;
                int endOff = offset;
                int startPos = pos;
                int endPos = pos;
                // The scans stop one position past each side of the word, hence the +1 and -1
                // below. A double-click on a blank gives an empty range and selects nothing.
                while ((startOff >= 0) && (startOff < data.length) && (data[startOff] != ' ') && (!Character.isWhitespace(data[startOff]))) {
                    startOff--;
                    startPos--;
                }
                while ((endOff < data.length) && (data[endOff] != ' ') && (!Character.isWhitespace(data[endOff]))) {
                    endOff++;
                    endPos++;
                }
                if (startPos+1 <= endPos-1) {
                    m_selection = new Point(startPos+1, endPos-1);
                    m_drawingArea.redraw();
                }
            }
        }

        public void mouseDown(MouseEvent event) {
            Point point = new Point(event.x, event.y);            
            int pos = findLocationAt(point);
            if (pos >= 0) {
                // A press sets the anchor. An end of -1 means nothing is selected yet, and
                // isSelected stays false until a drag.
                m_selection = new Point(pos, -1);
                m_drawingArea.redraw();
            } else if (m_selection != null) {
                m_selection = null;
                m_drawingArea.redraw();
            }
        }

        public void mouseUp(MouseEvent event) {
        }

        public void mouseMove(MouseEvent event) {
            // Extend the selection only while the first button is pressed
            if ((event.stateMask == SWT.BUTTON1) && (m_selection != null) && (m_selection.x >= 0)) {
                Point point = new Point(event.x, event.y);
                int pos = findLocationAt(point);
                if (pos >= 0) {
                    m_selection.y = pos;
                    m_drawingArea.redraw();
                }
            }            
        }
    }
}
