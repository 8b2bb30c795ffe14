/*
 * Lays out visible children left to right in rows at their preferred sizes. Each row starts at the
 * left inset plus a left margin and wraps when the next child would pass the usable width.
 * preferredLayoutSize repeats the same row walk without moving anything and reports the widest x
 * reached and the total height. layoutContainer also resizes the container to the height of its
 * rows.
 */
package velsato.tools.PictureEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public final class WrapLayout extends FlowLayout {
private int leftMargin;
private int gap;
private int maxPerRow = 0;

private WrapLayout(int marginLeft, int maxPerRow) {
	super(FlowLayout.LEFT, 0, 0);
	this.gap = getHgap();
	getVgap();
	this.leftMargin = marginLeft;
	this.maxPerRow = maxPerRow;
}

public WrapLayout(int marginLeft) {
	this(marginLeft,0);
}

@Override
public final Dimension minimumLayoutSize(Container target) {
	return preferredLayoutSize(target);
}

@Override
public final Dimension preferredLayoutSize(Container target) {
	Insets insets = target.getInsets();
	// The gap is 0 because the superclass is built with zero gaps. For a container 200 wide with
	// insets of 5 and a margin of 10, the usable width is 200 - 20 = 180.
	int maxWidth = target.getWidth() - (leftMargin + insets.left + insets.right + gap * 2);

	int nmembers = target.getComponentCount();
	int y = insets.top, x = insets.left + leftMargin, rowHeight = 0, maxX = 0, countInRow = 0;
	for (int i = 0; i < nmembers; i++) {
		Component m = target.getComponent(i);
		if (m.isVisible()) {
			Dimension d = m.getPreferredSize();
			// With a usable width of 180, x at 150 and a child 40 wide, 150 + 0 + 40 = 190 exceeds
			// 180, so a new row starts.
			if (maxPerRow > 0 ? countInRow >= maxPerRow : x + gap + d.width > maxWidth) {
				y += rowHeight;
				rowHeight = 0;
				x = insets.left + leftMargin;
				countInRow = 0;
			}
			countInRow++;
			x += d.width+gap;
			// maxX holds the largest x reached, and it becomes the preferred width.
			maxX = Math.max(maxX, x);
			rowHeight = Math.max(rowHeight, d.height);
		}
	}
	return new Dimension(maxX, y + rowHeight);
}

@Override
public final void layoutContainer(Container target) {
	synchronized (target.getTreeLock()) {
		Insets insets = target.getInsets();
		int maxWidth = target.getWidth() - (leftMargin + insets.left + insets.right + gap * 2);

		int nmembers = target.getComponentCount();
		int y = insets.top, x = insets.left + leftMargin, rowHeight = 0, maxX = 0, countInRow = 0;
		for (int i = 0; i < nmembers; i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();
				m.setSize(d.width, d.height);
				if ((maxPerRow > 0 && countInRow >= maxPerRow) || x + gap + d.width > maxWidth) {
					y += rowHeight;
					rowHeight = 0;
					x = insets.left + leftMargin;
					countInRow = 0;
				}
				countInRow++;
				m.setLocation(x, y);
				x += d.width+gap;
				rowHeight = Math.max(rowHeight, d.height);
			}
		}
		// Setting the container height to the bottom of the last row lets a parent see the wrapped
		// height; the width is kept.
		target.setSize(target.getWidth(), y + rowHeight);
	}
}
}
