package velsato.ise.framework.widgets;

import java.math.BigDecimal;

import velsato.ise.framework.resource.ImageLoader;
import velsato.ise.framework.resource.ImageLoaderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Widget to display a 3-digit value on an LED like display.
 */
public class DigitsDisplay extends Canvas {

	/**
	 * Origin of digit 0. Digit i is drawn at XOFF + 35 * i, so the three digits take 105 pixels.
	 */
	public final int XOFF = 10;
	public final int YOFF = 7;

	public ImageLoader m_imageLoader = ImageLoaderFactory.getImageLoader("velsato.ise.framework.widgets");
	/**
	 * Cells 0 to 9 of digits.png are the digits. Cell 10 is the eleventh slice, which
	 * DigitalVoltMeter uses for "no digit".
	 */
	public Image[] m_digits = new Image[11];
	public float m_value;
	public Image m_backgroundImage;

	/**
	 * Construct a <code>DigitsDisplay</code>
	 *
	 * @param parent the parent composite widget.
	 * @param style the style.
	 */
	public DigitsDisplay(Composite parent, int style) {
		// With NO_BACKGROUND the control is not cleared before painting, so paint must cover the
		// whole area. The off-screen buffer does that in one copy.
		super(parent, style|SWT.NO_BACKGROUND);

		Image temp = m_imageLoader.getImage("digits.png");
		for (int i = 0; i < m_digits.length; i++) {
			// Each cell is a 35x50 copy, so the source image can be disposed once slicing is done.
			m_digits[i] = new Image(this.getDisplay(), 35, 50);
			GC paint = new GC(m_digits[i]);
			paint.drawImage(temp, i * 35, 0, 35, 50, 0, 0, 35, 50);
			paint.dispose();
		}
		temp.dispose();

		/* register Listeners */
		this.addPaintListener(new PaintListener() {
			public final void paintControl(PaintEvent e) {
				paint(e.gc);
			}
		});

		m_backgroundImage = m_imageLoader.getImage("digits_background.gif");
		
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Frees the images created or loaded in the constructor, together with the widget.
				if (m_backgroundImage != null) m_backgroundImage.dispose();
				for (Image image : m_digits) {
					if (image != null) image.dispose();
				}
			}
		});
	}

	/**
	 * Sets the value to be displayed by the widget.
	 * 
	 * @param f the value.
	 */
	public void setValue(float f) {
		// Negative values are ignored, and so is NaN, because the comparison fails. The value
		// stays non-negative, so digit indices stay within 0..9.
		if (f >= 0) {
			m_value = f;
			redraw();
		}
	}

	/**
	 * Draws a single digit on the widget.
	 * 
	 * @param gc The graphics context.
	 * @param value The value of the digit.
	 * @param index The position of the digit in the display.
	 * @param point If true a point should be added after the digit.
	 * @param arrow If true a polygon is drawn on the right of the digit.
	 */
	public void drawDigit(GC gc, int value, int index, boolean point, boolean arrow) {
		// The value must be 0..10, the range of m_digits.
		gc.drawImage(m_digits[value], XOFF + 35 * index, YOFF);

		/* draw arrow */
		if (arrow) {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			int[] points = { 13 + 35 * index, 14, 17 + 35 * index, 10, 17 + 35 * index, 18 };
			gc.fillPolygon(points);
		}

		/* draw point */
		if (point) {
			gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_RED));
			// The point sits at the lower right of the digit, e.g. x = 37 for position 0.
			gc.fillOval(37 + 35 * index, 45, 4, 4);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Canvas#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (m_backgroundImage == null || m_backgroundImage.isDisposed()) {
			return super.computeSize(wHint, hHint, changed);
		} else {
			Rectangle size = m_backgroundImage.getBounds();
			return new Point(size.width, size.height);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
	 */
	public void paint(GC gc) {
		Rectangle size = this.getBounds();
		Image paintBuffer = new Image(this.getDisplay(), size.width, size.height);
		GC paint = new GC(paintBuffer);

		// draw LCD background
		if (m_backgroundImage != null && !m_backgroundImage.isDisposed()) {
			paint.drawImage(m_backgroundImage, 0, 0);
		}
		paint.setAntialias(SWT.ON);

		// 2.5 gives 2 (with the point), 5 and 0.
		if (m_value < 10) {
			int A = (int) m_value;
			int B = new BigDecimal(Float.toString(m_value)).movePointRight(2).intValue() - A * 100;

			// single value
			drawDigit(paint, A, 0, true, false);

			int v = B / 10;
			drawDigit(paint, v, 1, false, false);

			int w = B % 10;
			drawDigit(paint, w, 2, false, false);
		} else if (m_value < 100) {
			// 2 digit number
			drawDigit(paint, (int) (m_value / 10f), 0, false, false);

			drawDigit(paint, ((int) m_value % 10), 1, true, false);

			int C = new BigDecimal(Float.toString(m_value)).movePointRight(1).intValue() % 10;
			drawDigit(paint, C, 2, false, false);
		} else {
			// 3 digit number
			float myv = m_value;
			// 1234 is shown as 2, 3 and 4, with the arrow on the first digit.
			if (m_value >= 1000) {
				// for values >= 1000 use the big left overflow digit
				myv = m_value % 1000;
			}
			drawDigit(paint, (int) (myv / 100f), 0, false, m_value >= 1000);

			drawDigit(paint, (int) ((myv % 100) / 10), 1, false, false);

			drawDigit(paint, (int) ((myv % 100) % 10), 2, true, false);
		}

		// draw LCD overlay
		paint.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		paint.setAlpha(50);
		// Evaluates to (7, 5, 111, 53), so the tint covers the 105-pixel digit row plus a margin.
		paint.fillRectangle(XOFF-3, YOFF-2, 111, 53);

		gc.drawImage(paintBuffer, 0, 0);
		paint.dispose();
		paintBuffer.dispose();
	}

}
