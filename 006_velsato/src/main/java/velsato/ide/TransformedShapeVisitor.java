/*
 * Shape visitor base that maps coordinates through an orientation code, then an offset, then a
 * scale.
 */
package velsato.ide;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;
import velsato.util.drawing.AbstractShapeVisitor;

public abstract class TransformedShapeVisitor extends AbstractShapeVisitor {
	public Transformation transformation;

	public FloatPoint offset;

	public float scale;

	public TransformedShapeVisitor() {
		transformation = new Transformation();
		offset = new FloatPoint(0.0f, 0.0f);
		scale = 1.0f;
	}

	public final float transformX(float x, float y) {
		float tmp = x;

		// Codes 0 to 7 map (x, y) to (x, y), (-y, x), (-x, -y), (y, -x), (-x, y), (-y, -x), (x,
		// -y) and (y, x); any other code leaves the point unchanged, and transformY must keep to
		// the same table.
		switch (transformation.transformation) {
		case 1:
		case 5:
			tmp = -y;
			break;
		case 2:
		case 4:
			tmp = -x;
			break;
		case 3:
		case 7:
			tmp = y;
		}

		// For example, code 1 with point (2, 3), offset (10, 0) and scale 2 gives x = (-3 + 10) *
		// 2 = 14.
		tmp += offset.x;
		return (tmp) * scale;
	}

	public final float transformY(float x, float y) {
		float tmp = y;

		switch (transformation.transformation) {
		case 2:
		case 6:
			tmp = -y;
			break;
		case 1:
		case 7:
			tmp = x;
			break;
		case 3:
		case 5:
			tmp = -x;
		}

		tmp += offset.y;
		return (tmp) * scale;
	}

	public final FloatRect transformRect(float x, float y, float width,
			float height) {
		float x2 = x + width;
		float y2 = y + height;
		float tx1 = transformX(x, y);
		float ty1 = transformY(x, y);
		float tx2 = transformX(x2, y2);
		float ty2 = transformY(x2, y2);

		// Only two opposite corners are mapped, and after a code that negates a coordinate the
		// first point need not be the top-left one.
		FloatRect newRect = new FloatRect();
		newRect.setFromPoints(new FloatPoint(tx1, ty1), new FloatPoint(tx2, ty2));
		return newRect;
	}
}
