package velsato.util.drawing;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;

import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Group;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * The IntersectionVisitor visits all shapes of a drawing and finds the shape that was clicked<br>
 */
public class IntersectionVisitor extends AbstractShapeVisitor {

	// Minimum shape size for checking.
	private static final float MINSIZE = 2.0f;
	
	// Intersection is detected if the calculated distance is <= TOLERANCE: 
	private static final float TOLERANCE = 6.0f;
	
    // Intersection is detected if the calculated distance is <= TOLERANCEX/Y:
	private float TOLERANCEX = TOLERANCE;
	/**
	 * Both stay at TOLERANCE, giving a 6 x 6 hit box centred on the point: px 100 tests 97 to 103.
	 */
	private float TOLERANCEY = TOLERANCE;

	// Flag for the result
	private boolean intersects = false;
	// number of intersected line
	private int intersectedLine = -1;
	// point of intersection
	private float px;
	/**
	 * Point defaults to 0, 0 until setIntersectionPoint is called.
	 */
	private float py;
	
	public IntersectionVisitor() {
	}
	
	/**
	 * set the point of intersection
	 * @param px x-coordinate
	 * @param py y-coordinate
	 */
	public void setIntersectionPoint(float px, float py) {
		this.px = px;
		this.py = py;
	}
	
	/**
	 * get the result whether the point of intersection intersects
	 * @return
	 */
	public boolean intersects() {
		return intersects;
	}
	
	/**
	 * returns the index of the intersected line.<br>
	 * return 0 for the first line
	 * @return
	 */
	public int intersectedLine() {
		// Written only on a Poly hit and never reset, so it is meaningful only when intersects()
		// is true right after visiting a Poly.
		return intersectedLine;
	}

	/**
	 * PIE closure makes the whole wedge, not just the curve, count as a hit.
	 */
	public void visit(Arc arc) {
		float width = arc.width;
		float height = arc.height;
		
		// Avoid that lines have no area!
		// min w/h for calculation
		if (width < MINSIZE) {
			// Sizes below MINSIZE are raised to 2 so a zero-width arc still has area to hit.
			width = MINSIZE;
		}
		if (height < MINSIZE) {
			height = MINSIZE;
		}
		
		// Arc2D takes start and length in degrees.
		Shape arcShape = new Arc2D.Double(arc.x,
		                                  arc.y,
		                                  width,
		                                  height,
		                                  arc.start,
		                                  arc.length,
		                                  Arc2D.PIE);

		intersects = arcShape.intersects(px - (TOLERANCEX / 2),
                                         py - (TOLERANCEY / 2),
                                         TOLERANCEX,
                                         TOLERANCEY);
	}

	/**
	 * rx and ry are used as full width and height, not radii: cx 50, rx 20 spans 40 to 60.
	 */
	public void visit(Ellipse ellipse) {
		float rx = ellipse.rx;
		float ry = ellipse.ry;

		// Avoid that lines have no area!
		// min w/h for calculation
		if (rx < MINSIZE) {
			rx = MINSIZE;
		}
		if (ry < MINSIZE) {
			ry = MINSIZE;
		}
		
		Shape ellipseShape = new Ellipse2D.Double(ellipse.cx - (rx / 2),
		                                          ellipse.cy - (ry / 2),
		                                          rx,
		                                          ry);

		intersects = ellipseShape.intersects(px - (TOLERANCEX / 2),
	                                         py - (TOLERANCEY / 2),
	                                         TOLERANCEX,
	                                         TOLERANCEY);

	}

	/**
	 * Plain point-in-box test without tolerance; edges count as inside.
	 */
	public void visit(Image image) {
		float width = image.width;
		float height = image.height;
		
		// Avoid that lines have no area!
		// min w/h for calculation
		if (width < MINSIZE) {
			width = MINSIZE;
		}
		if (height < MINSIZE) {
			height = MINSIZE;
		}
		
		intersects = (px >= image.x) && (px <= image.x + width) &&
	             	 (py >= image.y) && (py <= image.y + height);
	}
	
	public void visit(Poly poly) {
		// Set default
		intersects = false;
		
		// Points are x, y pairs; fewer than two points can never be hit.
		if ((poly.points == null) || (poly.points.length < 4)) {
			// Invalid poly object
			return;
		}
		
		if (poly.isLine()) {
			// Intersection check needed for lines
			float x1 = poly.points[0];
			float y1 = poly.points[1];
			float x2 = poly.points[2];
			float y2 = poly.points[3];
			Shape polyShape = new Line2D.Double(x1, y1, x2, y2);
			intersects = polyShape.intersects(px - (TOLERANCEX / 2),
				                              py - (TOLERANCEY / 2),
				                              TOLERANCEX,
				                              TOLERANCEY);
			if (intersects) {
				intersectedLine = 0;
			}
		} else if (poly.isPolygon()) {
			GeneralPath polygon = new GeneralPath();
			polygon.moveTo(poly.points[0], poly.points[1]);
			for (int i = 2; i < poly.points.length; i += 2) {
				polygon.lineTo(poly.points[i], poly.points[i+1]);
			}
			// The interior test needs a 0.1 x 0.1 square at (px - 3, py - 3) to lie fully inside
			// the polygon.
			intersects = polygon.contains(px - (TOLERANCEX / 2),
								          py - (TOLERANCEY / 2),
								          0.1,
								          0.1);
			// Check lines of polygon
			for (int i = 0; i < poly.points.length - 2; i += 2) {
				float x1 = poly.points[i];
				float y1 = poly.points[i + 1];
				float x2 = poly.points[i + 2];
				float y2 = poly.points[i + 3];
				Shape polyLine = new Line2D.Double(x1, y1, x2, y2);
				if (polyLine.intersects(px - (TOLERANCEX / 2),
				                        py - (TOLERANCEY / 2),
				                        TOLERANCEX,
				                        TOLERANCEY)) {
					intersectedLine = i/2;
					return;
				}
			}
			// check last line
			float x1 = poly.points[poly.points.length - 2];
			float y1 = poly.points[poly.points.length - 1];
			float x2 = poly.points[0];
			float y2 = poly.points[1];
			Shape polyLine = new Line2D.Double(x1, y1, x2, y2);
			if (polyLine.intersects(px - (TOLERANCEX / 2),
					                py - (TOLERANCEY / 2),
					                TOLERANCEX,
					                TOLERANCEY)) {
				intersectedLine = poly.points.length/2 - 1;
			}
		} else {
			// Check every line
			for (int i = 0; i < poly.points.length - 2; i += 2) {
				float x1 = poly.points[i];
				float y1 = poly.points[i + 1];
				float x2 = poly.points[i + 2];
				float y2 = poly.points[i + 3];
				Shape polyLine = new Line2D.Double(x1, y1, x2, y2);
				// Each segment overwrites the result, and break keeps the first hit; with no hit
				// the last segment leaves it false.
				intersects = polyLine.intersects(px - (TOLERANCEX / 2),
				                                 py - (TOLERANCEY / 2),
				                                 TOLERANCEX,
				                                 TOLERANCEY);
				if (intersects) {
					intersectedLine = i/2;
					break;
				}
			}
		}
	}

	public void visit(Rect rect) {
		float width = rect.width;
		float height = rect.height;
		
		// Avoid that lines have no area!
		// min w/h for calculation
		if (width < MINSIZE) {
			width = MINSIZE;
		}
		if (height < MINSIZE) {
			height = MINSIZE;
		}
		
		// Simple Rectangle/Point intersection check
		intersects = (px >= rect.x) && (px <= rect.x + width) &&
		             (py >= rect.y) && (py <= rect.y + height);
	}

	public void visit(Text text) {
		float width = text.width;
		float height = text.height;
		
		// Avoid that lines have no area!
		// min w/h for calculation
		if (width < MINSIZE) {
			width = MINSIZE;
		}
		if (height < MINSIZE) {
			height = MINSIZE;
		}
		
		// Simple Rectangle/Point intersection check
		intersects = (px >= text.x) && (px <= text.x + width) &&
	             	 (py >= text.y) && (py <= text.y + height);
	}

	/**
	 * A fresh visitor per child keeps one child's result from leaking into the next; the first hit
	 * ends the search. An empty group gives false, and the child's line index is not copied.
	 */
	public void visit(Group group) {
		// Check if a shape of the group was clicked
		if (group.hasShapeList()) {
			for (int i=0; i < group.shapeList.size(); i++) {
				// Use a new visitor!
				IntersectionVisitor intersectionVisitor = new IntersectionVisitor();
				AbstractShape groupShape = (AbstractShape)group.shapeList.get(i);
				intersectionVisitor.setIntersectionPoint(px, py);
				groupShape.accept(intersectionVisitor);
				if (intersectionVisitor.intersects()) {
					intersects = true;
					return;
				}
			}
		}
		
		intersects = false;
	}
}
