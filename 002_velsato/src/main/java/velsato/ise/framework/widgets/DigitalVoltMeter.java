/*
 * Draws a three-digit LED-style voltmeter readout with a mode. paint widens the inherited
 * background by EXTRA_WIDTH, turns m_value into three digit images with a decimal point, and adds
 * V, DC and AC labels lit red according to the mode. setMode and the inherited setValue store
 * state and request a redraw. All drawing goes through an off-screen image that is copied to the
 * control in one step.
 */
package velsato.ise.framework.widgets;

import java.math.BigDecimal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Widget to display a 3-digits LED display
 */
public class DigitalVoltMeter extends DigitsDisplay {
	/**
	 * The off mode.
	 */
	public final static int MODE_OFF = 0;
	/**
	 * The AC mode.
	 */
	public final static int MODE_AC = 1;
	/**
	 * The DC mode.
	 */
	public final static int MODE_DC = 2;
	/**
	 * Values other than the three constants light neither DC nor AC but still show digits.
	 */
	private int mode = MODE_OFF;
	public final static int EXTRA_WIDTH = 20;

	/**
	 * Constructs a <code>DigitalVoltMeter</code>
	 * 
	 * @param parent The parent widget.
	 * @param style The style.
	 */
	public DigitalVoltMeter(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Sets the mode.
	 * 
	 * @param mode The mode.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		this.redraw();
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
			// The preferred width is the image width plus 20, matching the strip that paint
			// inserts.
			return new Point(size.width + EXTRA_WIDTH, size.height);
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
			Rectangle backgroundSize = m_backgroundImage.getBounds();
			// The left half is copied as is, then EXTRA_WIDTH columns from the middle, then the
			// right half shifted right by EXTRA_WIDTH; a 130-pixel image would then end at x 149.
			paint.drawImage(m_backgroundImage, 0, 0, backgroundSize.width / 2, backgroundSize.height, 0, 0, backgroundSize.width / 2, backgroundSize.height);
			paint.drawImage(m_backgroundImage, backgroundSize.width / 2, 0, EXTRA_WIDTH, backgroundSize.height, backgroundSize.width / 2, 0, EXTRA_WIDTH, backgroundSize.height);
			paint.drawImage(m_backgroundImage, backgroundSize.width / 2, 0, backgroundSize.width - backgroundSize.width / 2, backgroundSize.height, backgroundSize.width / 2 + EXTRA_WIDTH,
					0, backgroundSize.width - backgroundSize.width / 2, backgroundSize.height);

		}

		// MODE_OFF ignores m_value and draws slice 10 at all three positions.
		if (mode == MODE_OFF) {
			// no digit
			drawDigit(paint, 10, 0, false, false);

			drawDigit(paint, 10, 1, false, false);

			drawDigit(paint, 10, 2, false, false);
		} else if (m_value < 10) {
			int A = (int) m_value;
			// BigDecimal over Float.toString reads the hundredths from the decimal text: 3.47
			// gives 347 minus 300, which is 47, shown as 3.47.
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

			// 42.5 shifted one place is 425; its last digit 5 follows the point after the 2.
			int C = new BigDecimal(Float.toString(m_value)).movePointRight(1).intValue() % 10;
			drawDigit(paint, C, 2, false, false);
		} else {
			// 3 digit number
			float myv = m_value;
			// 1234 shows as 234, with the red arrow on the first digit marking the dropped
			// thousands.
			if (m_value >= 1000) {
				// for values >= 1000 use the big left overflow digit
				myv = m_value % 1000;
			}
			drawDigit(paint, (int) (myv / 100f), 0, false, m_value >= 1000);

			drawDigit(paint, (int) ((myv % 100) / 10), 1, false, false);

			drawDigit(paint, (int) ((myv % 100) % 10), 2, true, false);
		}

		// draw LCD overlay
		paint.drawImage(m_digits[10], 0, 0, EXTRA_WIDTH, 50, 115, 7, EXTRA_WIDTH, 50);
		paint.drawImage(m_digits[10], EXTRA_WIDTH - 5, 0, EXTRA_WIDTH, 50, 120, 7, EXTRA_WIDTH - 5, 50);

		Color background = new Color(this.getDisplay(), 148, 156, 156);
		paint.setBackground(background);
		paint.fillRectangle(118, 10, 14, 44);
		background.dispose();

		Font font = new Font(this.getDisplay(), "Helvetica", 13, SWT.BOLD);
		paint.setFont(font);
		// V is red in every mode except MODE_OFF.
		paint.setForeground(Display.getDefault().getSystemColor(mode == MODE_OFF ? SWT.COLOR_GRAY : SWT.COLOR_RED));
		paint.drawString("V", 120, 11, true);
		font.dispose();

		font = new Font(this.getDisplay(), "Helvetica", 8, SWT.BOLD);
		paint.setFont(font);
		paint.setForeground(Display.getDefault().getSystemColor(mode == MODE_DC ? SWT.COLOR_RED : SWT.COLOR_GRAY));
		paint.drawString("DC", 118, 27, true);
		paint.setForeground(Display.getDefault().getSystemColor(mode == MODE_AC ? SWT.COLOR_RED : SWT.COLOR_GRAY));
		paint.drawString("AC", 117, 39, true);
		font.dispose();

		paint.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		paint.setAlpha(50);
		// Alpha 50 makes this a translucent wash over the digits and labels.
		paint.fillRectangle(7, 5, 131, 53);

		gc.drawImage(paintBuffer, 0, 0);
		paint.dispose();

		paintBuffer.dispose();
	}
}
