/*
 * Draws a line from the local origin to an end point offsetY units away, in a direction picked by
 * the transformation code, and getPosition returns that end point in origin coordinates. Codes n
 * and n+4 share a direction; any other code keeps the end at the origin.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public final class ConnectorLine extends Drawable {

	@Override
	public final void draw(final GC gc, final Transformation transformation) {

		float offsetY;

		offsetY = this.offsetY;
		// Layer 0 draws 3 units shorter: offsetY 10 with code 1 ends at (7, 0), while getPosition
		// still uses 10.
		if (layer == 0) {
			offsetY -= 3.0f;
		}
		//  compute the end point of the line for the transformation
		float zeroX = 0.0f;
		float zeroY = 0.0f;
		switch (transformation.transformation) {
		case 0:
		case 4:
			zeroX = 0;
			zeroY = -offsetY;
			break;
		case 1:
		case 5:
			zeroX = offsetY;
			zeroY = 0;
			break;
		case 2:
		case 6:
			zeroX = 0;
			zeroY = offsetY;
			break;
		case 3:
		case 7:
			zeroX = -offsetY;
			zeroY = 0;
			break;
		}
		gc.drawLine(toPixelX(0.0f),
				toPixelY(0.0f),
				toPixelX(zeroX),
				toPixelY(zeroY));
		// Above layer 1 a radius-4 dot, filled in the foreground colour, marks the end; the
		// background colour is restored afterwards.
		if (layer > 1) {
			final Color color = gc.getBackground();
			gc.setBackground(gc.getForeground());
			final float delta = 4;
			gc.drawOval(toPixelX(zeroX - (delta)),
					toPixelY(zeroY - (delta)),
					scaleToPixels(2 *
					delta),
					scaleToPixels(2 *
					delta));
			gc.fillOval(toPixelX(zeroX - (delta)),
					toPixelY(zeroY - (delta)),
					1 +
					scaleToPixels(2 *
					delta),
					1 +
					scaleToPixels(2 *
					delta));
			gc.setBackground(color);
		}
	}

	@Override
	public final FloatPoint getPosition(final Transformation transformation) {

		switch (transformation.transformation) {
		case 0:
		case 4:
			return new FloatPoint(origin.x, origin.y - offsetY);

		case 1:
		case 5:
			return new FloatPoint(origin.x + offsetY, origin.y);

		case 2:
		case 6:
			return new FloatPoint(origin.x, origin.y + offsetY);

		case 3:
		case 7:
			return new FloatPoint(origin.x - offsetY, origin.y);

		default:
			return new FloatPoint(origin.x, origin.y);
		}
	}
}
