package velsato.framework.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * A label that shows an AnimatedImage. The image paints itself onto the label and animates it
 * while it runs; the label only sizes itself to the image.
 */
public class AnimationLabel extends Canvas {

	private AnimatedImage m_image;

	public AnimationLabel(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
	}

	/**
	 * Shows the given image. A null image leaves the current one; an image can serve one live
	 * label at a time.
	 */
	public void setImage(AnimatedImage image) {
		if (image == null || image == m_image)
			return;
		m_image = image;
		image.setParent(this);
		redraw();
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = m_image != null ? m_image.getSize() : null;
		if (size == null)
			size = new Point(0, 0);
		int border = 2 * getBorderWidth();
		return new Point(wHint == SWT.DEFAULT ? size.x + border : wHint,
				hHint == SWT.DEFAULT ? size.y + border : hHint);
	}
}
