/*
 * Sizes and places the three children of a CBannerVertical: the control in its top field, the
 * control in its bottom field stacked under it with a curve band between them, and the control in
 * its right field pinned to the top-right corner. computeSize adds up the heights of top and
 * bottom and puts right's width plus fixed gaps beside the wider of them. layout works from the
 * composite's current size: it measures right first, then bottom, and gives top whatever height is
 * left. It then records curveStart and curveRect on the bar, repaints the band the curve moved
 * across and sets the child bounds. Both paths measure children through computeChildSize, which
 * attaches a CLayoutVerticalData to any child that lacks one.
 */
package velsato.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Scrollable;

@SuppressWarnings("all")
public class CBannerVerticalLayout extends Layout {
	/*
	 * @see Layout#computeSize(Composite, int, int, boolean)
	 */
	@Override
	public Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		CBannerVertical bar = (CBannerVertical) composite;
		Control left = bar.top;
		Control center = bar.bottom;
		Control right = bar.right;
		
		int heightAvail = hHint;
		boolean onlyShowOne = (left != null && center != null);
		int topIndent = 0;
		
		Point rightSize = new Point(0, 0);
		if (right != null) {
			int rightTrim = computeTrim(right);
			rightSize = computeChildSize(right, SWT.DEFAULT,
					hHint == SWT.DEFAULT ? SWT.DEFAULT : Math.max(0, hHint - rightTrim), flushCache);
		}
		
		Point centerSize = new Point(0, 0);
		if (center != null) {
			int centerTrim = computeTrim(center);
			// With no fixed bottomHeight the bottom control is measured unconstrained; otherwise
			// it gets bottomHeight minus its trim, capped when a top control exists so that the
			// curve band and 10 more pixels still fit in hHint, and never below 0.
			if (bar.bottomHeight == SWT.DEFAULT) {
				heightAvail = SWT.DEFAULT;
			}
			else {
				int availTop = bar.bottomHeight - centerTrim;
				if (left != null) {
					availTop = Math.min(
							availTop,
							(hHint - bar.curve_height 
							+ 2 * bar.curve_indent) - 10
							- centerTrim);			
				}
				heightAvail = Math.max(0, availTop);
			}
			centerSize = computeChildSize(center, SWT.DEFAULT, heightAvail, flushCache);
			
			// What remains of hHint for the top control once the bottom control and the curve band
			// (curve_height minus twice curve_indent) are taken out.
			if (hHint != SWT.DEFAULT) {
				heightAvail = hHint - (centerSize.y
						+ bar.curve_height
						- 2 * bar.curve_indent);
			}
		}
		
		Point leftSize = new Point(0, 0);
		if (left != null) {
			int topTrim = computeTrim(left);
			if (hHint == SWT.DEFAULT)
				heightAvail = SWT.DEFAULT;
			else
				heightAvail = Math.max(0, heightAvail - topTrim);
			leftSize = computeChildSize(left, SWT.DEFAULT, heightAvail, flushCache);
		}
		
		
		// Example with right 50 wide, top 100x20, bottom 80x30, bottomMinWidth DEFAULT,
		// curve_height 10, curve_indent 2: width is 50 + 3 + max(100, 80) + 7 = 160 and height is
		// 20 + 30 + 6 = 56.
		int minWidth = rightSize.x;
		int minHeight = leftSize.y + centerSize.y;
		
		if (right != null && (left != null || center != null)) {
			minWidth += 3;
		}
		if (left != null) {
			if (center == null)
				// top only
				minWidth += leftSize.x;
			else
				// both top and bottom
				// bottomMinWidth is used as the minimum width for the composite    
				minWidth += Math.max(leftSize.x, bar.bottomMinWidth == SWT.DEFAULT ? centerSize.x : bar.bottomMinWidth);
		}
		else
			minWidth += centerSize.x;
		if (onlyShowOne) {
			minWidth += 7;
			minHeight += (bar.curve_height - 2 * bar.curve_indent);
		}
		// Explicit hints replace the computed minimum in either dimension.
		if (wHint != SWT.DEFAULT)
			minWidth = wHint;
		if (hHint != SWT.DEFAULT)
			minHeight = hHint;
		return new Point(minWidth, minHeight);
	}

	public Point computeChildSize(Control control, int wHint, int hHint, boolean flushCache) {
		CLayoutVerticalData data = null;
		Object o = control.getLayoutData();
		if (o == null || !(o instanceof CLayoutVerticalData)) {
			o= new CLayoutVerticalData();
			control.setLayoutData(o);
		}
		data = (CLayoutVerticalData) o;
		return data.computeSize(control, wHint, hHint, flushCache);
	}
	
	/**
	 * Only the vertical trim is returned: the trim height of a Scrollable, or twice the border
	 * width for any other control.
	 */
	public int computeTrim(Control control) {
		if (control instanceof Scrollable) {
			Rectangle rect = ((Scrollable) control).computeTrim(0, 0, 0, 0);
			return rect.height;
		}
		return control.getBorderWidth() * 2;
	}

	/*
	 * @see Layout#flushCache(Control)
	 */
	public boolean flushCache(Control control) {
		Object o = control.getLayoutData();
		if (o != null && o instanceof CLayoutVerticalData) {
			((CLayoutVerticalData)o).flushCache();
		}
		// Always reports that the cache was flushed, whether or not the child carried a
		// CLayoutVerticalData.
		return true;
	}
	
	/*
	 * @see Layout#layout(Composite, boolean)
	 */
	public void layout(Composite composite, boolean flushCache) {
		CBannerVertical bar = (CBannerVertical) composite;
		Control left = bar.top;
		Control center = bar.bottom;
		Control right = bar.right;
		
		Point size = bar.getSize();
		boolean onlyShowOne = (left != null && center != null);
		int leftWidth = size.x - 2 * bar.getBorderWidth();
		int height = size.y - 2 * bar.getBorderWidth();
		
		Point rightSize = new Point(0, 0);
		if (right != null) {
			int rightTrim = computeTrim(right);
			rightSize = computeChildSize(right, SWT.DEFAULT, Math.max(0, height - rightTrim), flushCache);
			rightSize.x = Math.min(rightSize.x, leftWidth);
			// The right control's width plus a 3-pixel gap is taken from the width left for the
			// stacked controls; with both stacked controls present, 7 more pixels go as well.
			leftWidth = leftWidth - (rightSize.x + 1 + 2);
		}
		if (onlyShowOne) {
			leftWidth -= 7;
		}
		int rightWidth = Math.max(0, leftWidth);
		
		Point centerSize = new Point(0, 0);
		if (center != null) {
			int centerTrim = computeTrim(center);
			int availTop = SWT.DEFAULT;
			if (bar.bottomHeight != SWT.DEFAULT) {
				availTop = bar.bottomHeight - centerTrim;			
				if (left != null) {
					availTop = Math.min(
							availTop,
							(height - bar.curve_height 
							+ 2 * bar.curve_indent) - 10
							- centerTrim);			
				}
				availTop = Math.max(0, availTop);
			}
			centerSize = computeChildSize(center, SWT.DEFAULT, availTop, flushCache);
			// Takes the bottom control and the curve band out of the height, so the top control is
			// measured against the space left above them.
			height = height - ((centerSize.y - bar.curve_indent)
								+ (bar.curve_height - bar.curve_indent));
		}
		
		Point leftSize = new Point(0, 0);
		if (left != null) {
			int topTrim = computeTrim(left);
			leftSize = computeChildSize(left, SWT.DEFAULT, Math.max(0, height - topTrim), flushCache);
		}
		
		Rectangle leftRect = null, centerRect = null, rightRect = null;
		int rightIndent = 0, leftIndent = 0;
		int oldCurveStart = bar.curveStart;
		if (right != null)
			rightRect = new Rectangle(rightIndent + size.x - rightSize.x, rightIndent, rightSize.x, rightSize.y);
		if (onlyShowOne) {
			leftIndent += 4;
		}
		if (left != null) {
			leftRect = new Rectangle(leftIndent, rightIndent, leftSize.x, leftSize.y);
			// The curve starts curve_indent pixels above the top control's lower edge, and the
			// bottom control starts after the band: with top height 20, curve_height 10 and
			// curve_indent 2, curveStart is 18 and the bottom control's y is 26.
			bar.curveStart = rightIndent + leftSize.y - bar.curve_indent;
			rightIndent += leftSize.y + bar.curve_height - 2 * bar.curve_indent;
		}
		if (center != null) {
			if (left != null) {
				centerSize.x = Math.max(leftSize.x, bar.bottomMinWidth == SWT.DEFAULT ? centerSize.x : bar.bottomMinWidth);
			}
			centerRect = new Rectangle(leftIndent, rightIndent, centerSize.x, centerSize.y);
		}
		
		// redraw the area the curve moved across
		if (bar.curveStart < oldCurveStart)
			bar.redraw(0, bar.curveStart - 200, size.x, oldCurveStart + bar.curve_height - bar.curveStart + 200 + 5, false);
		// Repaints the span between the old and new curve positions, padded 200 pixels above and
		// curve_height plus 205 pixels below.
		if (bar.curveStart > oldCurveStart)
			bar.redraw(0, oldCurveStart - 200, size.x, bar.curveStart + bar.curve_height - oldCurveStart + 200 + 5, false);
		// Handles the pending repaint before the children are moved.
		bar.update();
		bar.curveRect = new Rectangle(0, bar.curveStart, size.x, bar.curve_height);
		
		if (rightRect != null)
			right.setBounds(rightRect);
		if (centerRect != null)
			center.setBounds(centerRect);
		if (leftRect != null)
			left.setBounds(leftRect);
	}
}
