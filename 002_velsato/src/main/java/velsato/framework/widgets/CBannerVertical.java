package velsato.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * The vertical counterpart of a CBanner: a top and a bottom control stacked in a column, joined
 * by a curve (a straight line when simple), and a control on the right (none so far).
 * CBannerVerticalLayout places the children and sets curveStart and curveRect.
 */
public class CBannerVertical extends Composite {

	Control top;

	Control bottom;

	Control right;

	/** Height the bottom control is given, SWT.DEFAULT for its preferred height. */
	int bottomHeight = SWT.DEFAULT;

	/** Minimum width of the bottom control when both are shown, SWT.DEFAULT for none. */
	int bottomMinWidth = SWT.DEFAULT;

	/** Height of the curve and how far it reaches into the top and the bottom control. */
	int curve_height;

	int curve_indent;

	/** Where the curve starts; set by the layout. */
	int curveStart = 0;

	Rectangle curveRect = new Rectangle(0, 0, 0, 0);

	private boolean simple = true;

	public CBannerVertical(Composite parent, int style) {
		super(parent, style);
		updateCurve();
		setLayout(new CBannerVerticalLayout());
		addListener(SWT.Paint, new Listener() {
			public void handleEvent(Event event) {
				onPaint(event.gc);
			}
		});
	}

	/**
	 * The curve is drawn only when both the top and the bottom control are set. It runs from the
	 * right edge at curveStart down to the left edge at the end of curveRect.
	 */
	private void onPaint(GC gc) {
		if (top == null || bottom == null || curveRect.height <= 0)
			return;
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		int width = getSize().x;
		int y0 = curveRect.y;
		int h = curveRect.height;
		if (simple) {
			gc.drawLine(0, y0 + h / 2, width, y0 + h / 2);
			return;
		}
		// An S-shaped curve, one point per pixel row: x follows half a cosine wave.
		int[] points = new int[2 * (h + 1)];
		for (int i = 0; i <= h; i++) {
			points[2 * i] = (int) Math.round(width * (1 + Math.cos(Math.PI * i / h)) / 2);
			points[2 * i + 1] = y0 + i;
		}
		gc.drawPolyline(points);
	}

	private void updateCurve() {
		if (simple) {
			curve_height = 5;
			curve_indent = -2;
		} else {
			curve_height = 50;
			curve_indent = 5;
		}
	}

	/**
	 * Sets the control shown at the top, a child of this banner; null removes it.
	 */
	public void setTop(Control control) {
		top = control;
		layout(false);
	}

	public void setBottom(Control control) {
		bottom = control;
		layout(false);
	}

	/**
	 * Sets the height of the bottom control, SWT.DEFAULT for its preferred height.
	 */
	public void setBottomHeight(int height) {
		bottomHeight = height;
		layout(false);
	}

	/**
	 * A simple banner joins top and bottom by a straight line, otherwise by a curve.
	 */
	public void setSimple(boolean simple) {
		if (this.simple != simple) {
			this.simple = simple;
			updateCurve();
			layout(false);
			redraw();
		}
	}
}
