package velsato.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;

/**
 * Layout data of a child of a CBannerVertical: caches the child's preferred size and its size for
 * the last hints, until flushCache is called.
 */
class CLayoutVerticalData {

	private Point defaultSize;

	private Point currentSize;

	private int currentWHint, currentHHint;

	Point computeSize(Control control, int wHint, int hHint, boolean flushCache) {
		if (flushCache)
			flushCache();
		if (wHint == SWT.DEFAULT && hHint == SWT.DEFAULT) {
			if (defaultSize == null)
				defaultSize = control.computeSize(wHint, hHint, flushCache);
			return new Point(defaultSize.x, defaultSize.y);
		}
		if (currentSize == null || currentWHint != wHint || currentHHint != hHint) {
			currentSize = control.computeSize(wHint, hHint, flushCache);
			currentWHint = wHint;
			currentHHint = hHint;
		}
		return new Point(currentSize.x, currentSize.y);
	}

	void flushCache() {
		defaultSize = null;
		currentSize = null;
	}
}
