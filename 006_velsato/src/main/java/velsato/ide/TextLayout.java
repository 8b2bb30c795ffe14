/*
 * Base for text drawers: layout stores scale, baseline, origin and flags, then calls the
 * subclass's draw. layoutPoint stores only origin and baseline before asking computeBounds, so the
 * last scale is kept. Origin must be set by one of them before the pixel helpers run.
 */
package velsato.ide;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.GC;

public abstract class TextLayout {
	public float scale;
	public float baseline;
	public FloatPoint origin;
	public boolean flag;
	public int flags;

	public final void layout(GC gc,
							 String text,
							 float baseline,
							 FloatPoint origin,
							 float scale,
							 Transformation transformation,
							 boolean b,
							 int flags) {
		this.scale = scale;
		this.origin = origin;
		this.baseline = baseline;
		this.flag = b;
		this.flags = flags;
		draw(gc, transformation);
	}

	public abstract void draw(GC gc, Transformation transformation);

	/**
	 * Adds the origin, then scales and rounds: origin.x 10, scale 2 and svgX 3.3 give 26.6, so 27.
	 */
	public final int toPixelX(float svgX) {
		float userX = svgX+origin.x;
		return scaleValue(userX);
	}

	public final int toPixelY(float svgY) {
		float userY = svgY+origin.y;
		return scaleValue(userY);
	}

	public final int scaleValue(float v) {
		return Math.round(v*scale);
	}

	public final FloatPoint layoutPoint(String text, float baseline, FloatPoint origin, Transformation transformation) {
		this.origin = origin;
		this.baseline = baseline;
		return computeBounds(transformation);
	}

	public abstract FloatPoint computeBounds(Transformation transformation);
}
