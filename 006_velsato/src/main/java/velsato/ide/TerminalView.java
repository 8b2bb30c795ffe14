/*
 * An SWT canvas that stacks three children in a StackLayout, shows one at a time, and forwards
 * content calls to the visible one: a text terminal, a hex editor, and a bordered canvas that
 * paints an error or warning message. The low bit of m_mode picks text or hex, and the warning and
 * error bits record the kind of message in force; while a message is set, the error canvas stays
 * on top whatever the view mode. Public methods that touch widgets check whether the caller is on
 * the display thread and otherwise hand the work over, synchronously for writes, clears, colors,
 * focus and redraw, and asynchronously for error messages and relayout. Writes and clears raise
 * the write counter around each widget change.
 */
package velsato.ide;

import velsato.framework.widgets.inputfields.HexEditor;
import velsato.framework.widgets.inputfields.TextTerminal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public final class TerminalView extends Canvas {
    public static final int MODE_TEXT = 0;
    public static final int MODE_HEX = 1;
    public static final int MODE_WARNING = 2;
    public static final int MODE_ERROR = 4;
    /**
     * Both status bits together, value 6; clearing with ~MODE_ERROR_MASK keeps only the view bit.
     */
    private static final int MODE_ERROR_MASK = MODE_WARNING | MODE_ERROR;
    public TextTerminal text;
    public HexEditor hexEditor;
    public Canvas errorScreen;
    /**
     * Starts at -1 so that -1 & MODE_HEX is 1, which differs from MODE_TEXT and makes the
     * constructor's switchMode call install a top control; the m_mode != -1 checks skip
     * setEditable on that first pass.
     */
    public int m_mode = -1;
    public StackLayout layout;
    /**
     * Remembered so it can be reapplied to whichever editor becomes visible on a mode switch;
     * starts false, so both editors begin read-only.
     */
    public boolean editable = false;
    public boolean m_isRedraw = true;
    /**
     * Non-null means the error canvas is shown and painted; null means the normal editor view.
     */
    public String m_errorMessage;
    /**
     * Raised around every programmatic content change; shared with other code when a counter is
     * passed in, otherwise private to this view.
     */
    private NestingCounter m_writeLock;

    public TerminalView(final Composite parent, int type, NestingCounter writeLock) {
        super(parent, SWT.NONE);
        // The stack layout shows only layout.topControl, so every view change sets that field and
        // then calls layout().
        this.setLayout(layout = new StackLayout());
        if (writeLock != null) {
            this.m_writeLock = writeLock;
        } else {
            this.m_writeLock = new NestingCounter();
        }
        text = new TextTerminal(this, type);
        hexEditor = new HexEditor(this, type);
        hexEditor.setGridVisible(true);
        text.setEditable(editable);
        text.setAutoScroll(true);
        hexEditor.setEditable(editable);
        errorScreen = new Canvas(this, SWT.BORDER);
        errorScreen.addPaintListener(new PaintListener() {
            public final void paintControl(final PaintEvent e) {
                // Builds a boxed panel offscreen: icon at (6,6), text 10 px to its right, 6 px
                // padding on each side. With a 200x16 text extent and a 32x32 icon, t becomes
                // (242,32) and the box 254x44; centred in a 400x300 clip it lands at (73,128), and
                // a 2 px shadow is drawn along its right and bottom edges.
                if (m_errorMessage != null) {
                    final Rectangle b = e.gc.getClipping();
                    Point t = e.gc.textExtent(m_errorMessage, SWT.DRAW_DELIMITER);
                    // The error icon wins whenever the error bit is set, so a stored value of 6
                    // shows it; otherwise the warning icon is used.
                    Image img = getDisplay().getSystemImage((m_mode & MODE_ERROR) == MODE_ERROR ?
                            SWT.ICON_ERROR :
                            SWT.ICON_WARNING);
                    final ImageData id = img.getImageData();
                    t.x += id.width + 10;
                    t.y = Math.max(id.height, t.y);
                    int width = t.x + 12;
                    int height = t.y + 12;
                    final Image image = new Image(getDisplay(), width, height);
                    final GC imageGC = new GC(image);
                    imageGC.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
                    imageGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
                    imageGC.fillRectangle(0, 0, width, height);
                    imageGC.drawRectangle(0, 0, width - 1, height - 1);
                    imageGC.drawImage(img, 6, 6);
                    imageGC.drawText(m_errorMessage, 6 + id.width + 10, 6, SWT.TRANSPARENT | SWT.DRAW_DELIMITER);
                    // Shifting right by one halves the free space; a box larger than the clip
                    // gives a negative offset and is cut off on both sides.
                    int ox = (b.width - width) >> 1;
                    int oy = (b.height - height) >> 1;
                    e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                    e.gc.fillRectangle(b);
                    e.gc.drawImage(image, ox, oy);
                    e.gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
                    e.gc.fillRectangle(ox + width, oy + 2, 2, height);
                    e.gc.fillRectangle(ox + 2, oy + height, width - 1, 2);
                    image.dispose();
                    imageGC.dispose();
                }
            }
        });
        switchMode(MODE_TEXT);
    }

    /**
     * A null message clears the status bits and, through the runnable, restores the text or hex
     * editor; a non-null one keeps only the status bits of type, e.g. type 5 stores 4, and puts
     * the error canvas on top. Passing null when no message is set returns at once. Widget work
     * runs directly on the display thread or is queued with asyncExec, so it may finish after this
     * method returns.
     */
    public final void setErrorMessage(final String message, int type) {
        if (message == null && m_errorMessage == null) {
            return;
        }
        if (message == null) {
            m_errorMessage = null;
            m_mode &= ~MODE_ERROR_MASK;
        } else {
            m_mode &= ~MODE_ERROR_MASK;
            m_mode |= type & MODE_ERROR_MASK;
            m_errorMessage = message;
        }
        Runnable f = new Runnable() {
            public final void run() {
                if (message != null) {
                    layout.topControl = errorScreen;
                } else {
                    // The status bits were just cleared on the null path, so m_mode here is the
                    // plain view bit.
                    switch (m_mode) {
                        case MODE_TEXT:
                            layout.topControl = text;
                            if (m_mode != -1) {
                                text.setEditable(editable);
                            }
                            break;
                        case MODE_HEX:
                            layout.topControl = hexEditor;
                            if (m_mode != -1) {
                                hexEditor.setEditable(editable);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Forces an immediate repaint so a changed message is drawn even when the error
                // canvas was already on top.
                errorScreen.redraw();
                errorScreen.update();
                layout();
            }
        };

        if (Thread.currentThread() == getDisplay().getThread()) {
            f.run();
        } else {
            getDisplay().asyncExec(new Runnable() {
                public final void run() {
                    f.run();
                }
            });
        }
    }

    /**
     * Blocks the caller until the clear has run on the display thread.
     */
    public final void clearScreen(final boolean clearHistory) {
        if (Thread.currentThread() == getDisplay().getThread()) {
            clearScreenInternal(clearHistory);
        } else {
            getDisplay().syncExec(new Runnable() {
                public final void run() {
                    clearScreenInternal(clearHistory);
                }
            });
        }
    }

    /**
     * With clearHistory true the text terminal is emptied, with false only trimmed; in hex mode
     * the content is set to an empty string either way.
     */
    private void clearScreenInternal(boolean clearHistory) {
        m_writeLock.increment();
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                if (clearHistory) {
                    text.clear();
                } else {
                    text.trim();
                }
                break;
            case MODE_HEX:
                hexEditor.setText("");
                break;
            default:
                break;
        }
        m_writeLock.decrement();
    }

    public final String getLineBreakOut() {
        return new String(text.getLineBreakOut());
    }

    /**
     * Turns the two-character escapes backslash-n and backslash-r into real LF and CR, so the four
     * typed characters \r\n become CR LF. A null argument throws NullPointerException from
     * replaceAll.
     */
    public final void setLineBreakOut(String lineBreaks) {
        lineBreaks = lineBreaks.replaceAll("\\\\n", "\n");
        lineBreaks = lineBreaks.replaceAll("\\\\r", "\r");
        text.setLineBreakOut(lineBreaks.toCharArray());
    }

    /**
     * Same escape handling as setLineBreakOut, applied to incoming line breaks.
     */
    public final void setLineBreakIn(String lineBreaks) {
        lineBreaks = lineBreaks.replaceAll("\\\\n", "\n");
        lineBreaks = lineBreaks.replaceAll("\\\\r", "\r");
        text.setLineBreakIn(lineBreaks.toCharArray());
    }

    public final String getLineBreakIn() {
        return new String(text.getLineBreakIn());
    }

    public final boolean isRedraw() {
        return m_isRedraw;
    }

    /**
     * Parses a hex RRGGBB string with an optional 0x prefix: 0xFF8000 gives (255,128,0). Text that
     * fails to parse, including values too large for an int, leaves rgb at 0 and so yields black.
     */
    private RGB getRBG(String color) {
        int rgb = 0;
        if (color.startsWith("0x")) {
            color = color.substring(2);
        }
        try {
            rgb = Integer.parseInt(color, 16);
        } catch (NumberFormatException e) {
        }
        return new RGB((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, (rgb >> 0) & 0xFF);
    }

    /**
     * Blocks until the colors are applied on the display thread; any null argument falls back to
     * the matching system list color.
     */
    public final void setColors(final String foreground, final String selectionForeground, final String background, final String selectionBackground) {
        if (Thread.currentThread() == getDisplay().getThread()) {
            setColorsInternal(foreground, selectionForeground, background, selectionBackground);
        } else {
            getDisplay().syncExec(new Runnable() {
                public final void run() {
                    setColorsInternal(foreground, selectionForeground, background, selectionBackground);
                }
            });
        }
    }

    /**
     * Only the text terminal is recolored; the hex editor keeps its colors. Each call creates four
     * new Color objects on the display.
     */
    public final void setColorsInternal(String foreground,
            String selectionForeground,
            String background,
            String selectionBackground) {
        if (foreground != null) {
            text.setForeground(new Color(getDisplay(), getRBG(foreground)));
        } else {
            text.setForeground(new Color(getDisplay(),
                    getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB()));
        }

        if (background != null) {
            text.setBackground(new Color(getDisplay(), getRBG(background)));
        } else {
            text.setBackground(new Color(getDisplay(),
                    getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB()));
        }
        if (selectionForeground != null) {
            text.setSelectionForeground(new Color(getDisplay(), getRBG(selectionForeground)));
        } else {
            text.setSelectionForeground(new Color(getDisplay(),
                    getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT).getRGB()));
        }
        if (selectionBackground != null) {
            text.setSelectionBackground(new Color(getDisplay(), getRBG(selectionBackground)));
        } else {
            text.setSelectionBackground(new Color(getDisplay(),
                    getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB()));
        }
    }

    /**
     * On the display thread this returns super.setFocus directly. From another thread it blocks in
     * syncExec, writing back through the one-element array; an exception inside leaves result[0]
     * false, so the caller gets false.
     */
    public final boolean setFocus() {
        final boolean[] result = new boolean[1];

        if (Thread.currentThread() == getDisplay().getThread()) {
            return super.setFocus();
        } else {
            getDisplay().syncExec(new Runnable() {
                public final void run() {
                    try {
                        result[0] = TerminalView.super.setFocus();
                    } catch (Exception e) {}
                }
            });
        }

        return result[0];
    }

    /**
     * Applies the flag only to the editor for the current view bit; the other one picks it up when
     * switchMode makes it visible. It touches widgets without switching threads, so call it from
     * the display thread.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                text.setEditable(this.editable);
                break;
            case MODE_HEX:
                hexEditor.setEditable(this.editable);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content of the visible editor only; the other editor keeps what it had.
     */
    private void setTextInternal(String text) {
        m_writeLock.increment();
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                this.text.setText(text);
                break;
            case MODE_HEX:
                hexEditor.setText(text);
                break;
            default:
                break;
        }
        m_writeLock.decrement();
    }

    /**
     * m_isRedraw is set after the synchronous call has finished, so isRedraw matches the widget
     * once this returns.
     */
    public final void setRedraw(final boolean value) {
        if (Thread.currentThread() == getDisplay().getThread()) {
            super.setRedraw(value);
        } else {
            getDisplay().syncExec(new Runnable() {
                public final void run() {
                    TerminalView.super.setRedraw(value);
                }
            });
        }
        m_isRedraw = value;
    }

    /**
     * Does nothing once the widget is disposed; otherwise blocks until the text is set on the
     * display thread.
     */
    public final void setText(final String text) {
        if (!isDisposed()) {
            if (Thread.currentThread() == getDisplay().getThread()) {
                setTextInternal(text);
            } else {
                getDisplay().syncExec(new Runnable() {
                    public final void run() {
                        setTextInternal(text);
                    }
                });
            }
        }
    }

    /**
     * Registered on both editors so the listener hears edits in either mode.
     */
    public final void addVerifyListener(VerifyListener verifyListener) {
        hexEditor.addVerifyListener(verifyListener);
        text.addVerifyListener(verifyListener);
    }

    /**
     * Strips the status bits, so only MODE_TEXT or MODE_HEX comes back.
     */
    public final int getMode() {
        return m_mode & MODE_HEX;
    }

    /**
     * Normalises the request first: any of bits 0x2c gives MODE_TEXT, otherwise any of 0x13 gives
     * MODE_HEX, so MODE_ERROR (4) maps to text and MODE_WARNING (2) to hex. Returns false without
     * touching widgets when the result matches the current view bit. The status bits carry over
     * into the new m_mode, and while a message is set the error canvas stays on top. Relayout runs
     * directly or is queued with asyncExec.
     */
    public final boolean switchMode(int mode) {
        if ((mode & 0x2c) != 0) {
            mode = MODE_TEXT;
        } else if ((mode & 0x13) != 0) {
            mode = MODE_HEX;
        }
        if (mode != (m_mode & MODE_HEX)) {
            switch (mode) {
                case MODE_TEXT:
                    layout.topControl = m_errorMessage != null ? errorScreen : text;
                    if (m_mode != -1) {
                        text.setEditable(editable);
                    }
                    break;
                case MODE_HEX:
                    layout.topControl = m_errorMessage != null ? errorScreen : hexEditor;
                    if (m_mode != -1) {
                        hexEditor.setEditable(editable);
                    }
                    break;
                default:
                    break;
            }
            m_mode = mode | (m_mode & MODE_ERROR_MASK);

            if (Thread.currentThread() == getDisplay().getThread()) {
                layout();
            } else {
                getDisplay().asyncExec(new Runnable() {
                    public final void run() {
                        layout();
                    }
                });
            }

            return true;
        }
        return false;
    }

    /**
     * Always reads the text terminal's caret, even in hex mode.
     */
    public final velsato.util.display.Point getPosition() {
        Point p = text.getCaretPosition();
        return new velsato.util.display.Point(p.x, p.y);
    }

    /**
     * Ignored in hex mode.
     */
    public final void setPosition(int x, int y) {
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                text.setCaretPosition(x, y);
                break;
            default:
                break;
        }
    }

    /**
     * In hex mode only the hex editor receives the data; in text mode both editors do.
     */
    private void writeInternal(String data) {
        m_writeLock.increment();
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                text.insertText(data);
                // falls through: text mode also appends to the hex editor
            case MODE_HEX:
                hexEditor.append(data);
                break;
            default:
                break;
        }
        m_writeLock.decrement();
    }

    /**
     * Does nothing in hex mode. It runs on the caller's thread with no display dispatch, so call
     * it from the display thread.
     */
    public final void clearLines(int start, int end) {
        m_writeLock.increment();
        switch (m_mode & MODE_HEX) {
            case MODE_TEXT:
                text.clearVisibleLines(start, end);
                break;
            default:
                break;
        }
        m_writeLock.decrement();
    }

    /**
     * Blocks until the data has been written on the display thread.
     */
    public final void write(final String data) {
        if (Thread.currentThread() == getDisplay().getThread()) {
            writeInternal(data);
        } else {
            getDisplay().syncExec(new Runnable() {
                public final void run() {
                    writeInternal(data);
                }
            });
        }
    }

    /**
     * Passed straight to the text terminal; the hex editor is unaffected.
     */
    public final void setHeight(int maxLines) {
        text.setHeight(maxLines);
    }
}
