package velsato.ide;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public final class LineNumberCanvas extends Canvas
{
	public final LineSource editor;

	/**
	 * Digit count of the widest line number at the last computeSize; -1 until then, so paint does
	 * not relayout before the first size calculation.
	 */
	private int m_lastLineWidth = -1;

	/**
	 * Floor for the gutter width: max(99, n) always has at least two digits, so the gutter keeps
	 * one width up to 99 lines and widens only at 100.
	 */
	private static final int MIN_LINE_WIDTH_COUNT = 99;

	

	/**
	 * Creates a new LineNumberCanvas in the given parent.
	 * 
	 * @param owner
	 *            The owning editor
	 * @param parent
	 *            The parent SWT Composite
	 * @param style
	 *            The SWT style
	 */
	public LineNumberCanvas(LineSource owner, Composite parent, int style)
	{
		super(parent, style);

		editor = owner;

		addControlListener(new ControlAdapter()
		{
			public void controlResized(ControlEvent e)
			{
			}
		});

		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e.gc);
			}
		});
	}

	/**
	 * Paints the contents of the canvas.
	 * 
	 * @param gc
	 *            The graphics context
	 */
	public void paint(GC gc)
	{
		int lineHeight = editor.editorWidget.getLineHeight();
		// Starts at the text widget's scroll offset, shifted down by 3 pixels, so numbers stay
		// level with their text rows when scrolled.
		int y = -editor.editorWidget.getTopPixel() + 3;

		Rectangle clientArea = getBounds();

		int linesToDraw = getLineCount();

		String toDraw = String.valueOf(Math.max(MIN_LINE_WIDTH_COUNT, linesToDraw));
		int maxWidth = toDraw.length();
		
		// The digit count changed since the last size calculation (e.g. 99 to 100 lines, 2 to 3
		// digits), so the parent is laid out again and computeSize widens the gutter.
		if(maxWidth != m_lastLineWidth && m_lastLineWidth >= 0)
		{
			getParent().layout();
		}

		for (int i = 1; i <= linesToDraw; i++)
		{
			// Lines scrolled entirely above the canvas are not drawn but still advance y.
			if (y > -lineHeight)
			{
				Point extent = gc.stringExtent(String.valueOf(i));
				// Right-aligned, leaving 1 pixel at the right edge.
				gc.drawString(String.valueOf(i), clientArea.width - extent.x
						- 1, y);
			}
			y += lineHeight;

			if (y > clientArea.height)
				break;
		}

	}

	// The larger of the text's line count and the number of lines that fit
	// in the canvas
	private int getLineCount()
	{
		Rectangle clientArea = getBounds();
		int lineHeight = editor.editorWidget.getLineHeight();
		// Numbers continue past the last text line to fill the visible height.
		int linesToDraw = Math.max(editor.editorWidget.getLineCount(),
				clientArea.height / lineHeight);
		return linesToDraw;
	}

	// Compute the required width for the canvas, from the maximum number of
	// lines.
	// If the "show.line.numbers" preference is set to false, the width is
	// set to 0.
	/**
	 * Returns an appropriate size for the canvas, depending on the number of
	 * lines to be displayed and the setting of the "show.line.numbers"
	 * preference.
	 * 
	 * @param wHint
	 *            The maximum width of the canvas
	 * @param hHint
	 *            The maximum height of the canvas
	 * @param changed
	 *            Whether the canvas has changed since the last calculation.
	 *            This argument is passed on to the superclass.
	 * @return The optimum size of the canvas
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		Point ptSize = super.computeSize(wHint, hHint, changed);
		// The gutter is hidden unless the preference is set to true.
		boolean show = editor.viewProperties.getBoolean("show.line.numbers", false); //$NON-NLS-1$

		if (show)
		{
			GC gc = new GC(this);
			// Measures the widest number, e.g. 250 lines gives "250", plus 2 pixels.
			String lineString = String.valueOf(Math.max(MIN_LINE_WIDTH_COUNT, getLineCount()));
			m_lastLineWidth = lineString.length(); 
			ptSize.x = gc.stringExtent(lineString).x + 2;
			// The GC holds a native resource, so it is disposed as soon as measuring is done.
			gc.dispose();
		}
		else
		{
			ptSize.x = 0;
		}
		return ptSize;
	}
}
