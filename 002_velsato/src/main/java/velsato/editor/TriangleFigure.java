/*
 * Draws an arrow-shaped marker and reports its connection point; both methods take their direction
 * from t.transformation. Values 0/4, 1/5, 2/6 and 3/7 share the same geometry, pointing along +y,
 * -x, -y and +x in figure units. draw fills and outlines the shape, then adds a stem for layer
 * above 0 and a solid dot for layer above 1. The far end of the stem lies at the same offset that
 * getPosition returns.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * triangles in diagrams
 */
public final class TriangleFigure extends Drawable {

	/**
	 * Triangle figure paint method; the orientation follows the transformation.
	 */
	@Override
	public final void draw(GC g_dc,Transformation t) {
		float a=20;	/* distance of the tip */
		float l=10;	/* length of the tip */ 
		float b=10;	/* base of this triangle */
		// The seventh point repeats the first to close the outline. In case 0 the tip sits a=20
		// out, the shoulders lie l=10 back at plus or minus 5, and the tail corners lie l behind
		// the tail midpoint at -offsetY, which gives a notched tail.
		int[] points=new int[14]; /* 7 points */

		// midpoint of base
		float bm2=b/2;
		// A transformation outside 0..7 leaves every coordinate at 0.
		switch(t.transformation) {
		case 0:
		case 4:
			points[0] = toPixelX(0);
			points[1] = toPixelY(a);
			points[2] = toPixelX(-bm2);
			points[3] = toPixelY(a-l);
			points[4] = points[2];
			points[5] = toPixelY(-offsetY-l);
			points[6] = points[0];
			points[7] = toPixelY(-offsetY);
			points[8] = toPixelX(bm2);
			points[9] = points[5];
			points[10] = points[8];
			points[11] = points[3];
			points[12] = points[0];
			points[13] = points[1];
			break;
		case 1:
		case 5:
			points[0] = toPixelX(-a);
			points[1] = toPixelY(0);
			points[2] = toPixelX(-a+l);
			points[3] = toPixelY(-bm2);
			points[4] = toPixelX(offsetY+l);
			points[5] = points[3];
			points[6] = toPixelX(offsetY);
			points[7] = points[1];
			points[8] = points[4];
			points[9] = toPixelY(bm2);
			points[10] = points[2];
			points[11] = points[9];
			points[12] = points[0];
			points[13] = points[1];
			break;
		case 2:
		case 6:
			points[0] = toPixelX(0);
			points[1] = toPixelY(-a);
			points[2] = toPixelX(bm2);
			points[3] = toPixelY(-a+l);
			points[4] = points[2];
			points[5] = toPixelY(offsetY+l);
			points[6] = points[0];
			points[7] = toPixelY(offsetY);
			points[8] = toPixelX(-bm2);
			points[9] = points[5];
			points[10] = points[8];
			points[11] = points[3];
			points[12] = points[0];
			points[13] = points[1];
			break;
		case 3:
		case 7:
			points[0] = toPixelX(a);
			points[1] = toPixelY(0);
			points[2] = toPixelX(a-l);
			points[3] = toPixelY(bm2);
			points[4] = toPixelX(-offsetY-l);
			points[5] = points[3];
			points[6] = toPixelX(-offsetY);
			points[7] = points[1];
			points[8] = points[4];
			points[9] = toPixelY(-bm2);
			points[10] = points[2];
			points[11] = points[9];
			points[12] = points[0];
			points[13] = points[1];
			break;
		}

		
		// Filling and then outlining the same points draws the edge on top of the fill.
		g_dc.fillPolygon(points);
		g_dc.drawPolygon(points);

		// The stem runs 20 units from the tail midpoint away from the tip; its outer end (centerX,
		// centerY) is also the centre of the dot.
		if (layer > 0) {
			float layerGapOfProperty=20;
			float centerX=0;
			float centerY=0;

			switch(t.transformation) {
			case 0:
			case 4:
				centerX=0;
				centerY=-offsetY-layerGapOfProperty;
				g_dc.drawLine(toPixelX(centerX),toPixelY(centerY),toPixelX(centerX),toPixelY(-offsetY));
				break;
			case 1:
			case 5:
				centerX=offsetY+layerGapOfProperty;
				centerY=0;
				g_dc.drawLine(toPixelX(centerX),toPixelY(centerY),toPixelX(offsetY),toPixelY(centerY));
				break;
			case 2:
			case 6:
				centerX=0;
				centerY=offsetY+layerGapOfProperty;
				g_dc.drawLine(toPixelX(centerX),toPixelY(centerY),toPixelX(centerX),toPixelY(offsetY));
				break;
			case 3:
			case 7:
				centerX=-offsetY-layerGapOfProperty;
				centerY=0;
				g_dc.drawLine(toPixelX(centerX),toPixelY(centerY),toPixelX(-offsetY),toPixelY(centerY));
				break;
			}
			if (layer>1) {
				Color old = g_dc.getBackground();
				// fillOval paints with the background colour, so that colour is switched to the
				// foreground for the dot and restored afterwards.
				g_dc.setBackground(g_dc.getForeground());
				float ooR=4;
				// The circle is 8 units across and centred on the stem end; the fill is one pixel
				// wider and taller than the outline.
				g_dc.drawOval(toPixelX(centerX-ooR),toPixelY(centerY-ooR),scaleToPixels(8),scaleToPixels(8));
				g_dc.fillOval(toPixelX(centerX-ooR),toPixelY(centerY-ooR),scaleToPixels(8)+1,scaleToPixels(8)+1);
				g_dc.setBackground(old);
			}
		}
	}

	/**
	 * Triangle figure, get position of 0
	 */
	@Override
	public final FloatPoint getPosition(Transformation t) {
		// offset to connectors
		float l=20;
		// Example: for transformation 0 the result is (origin.x, origin.y - offsetY - 20), the
		// same offset draw uses for the stem end.
		switch(t.transformation) {
		case 0:
		case 4:
			return new FloatPoint(origin.x,origin.y - offsetY - l);
		case 1:
		case 5:
			return new FloatPoint(origin.x+offsetY + l,origin.y);
		case 2:
		case 6:
			return new FloatPoint(origin.x,origin.y+offsetY + l);
		case 3:
		case 7:
			return new FloatPoint(origin.x-offsetY - l,origin.y);
		}
		// Values outside 0..7 fall back to the origin itself.
		return new FloatPoint(origin.x,origin.y);
	}
	
	
}
