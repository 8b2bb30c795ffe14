package velsato.util.drawing;

import java.util.List;

import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Group;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * The AbstractShapeVisitor visits all shapes of a drawing.<br>
 * It defines an API to process extra information while iterating.
 */
public abstract class AbstractShapeVisitor {

	/**
	 * One visit per concrete shape kind; Group has a default below that recurses.
	 */
	public abstract void visit(Arc arc);
	public abstract void visit(Ellipse ellipse);
	public abstract void visit(Image image);
	public abstract void visit(Poly poly);
	public abstract void visit(Rect rect);
	public abstract void visit(Text text);

	/**
	 * Inits the iteration over a drawing
	 * @param drawing the drawing object to iterate over
	 */
	public void acceptDrawing(Drawing drawing) {
		// A null drawing, or one whose list is null, visits nothing.
		if (drawing != null) {
			if (drawing.hasShapeList()) {
				List shapeList = drawing.getShapeList();
				acceptWholeArray(shapeList);
			}
		}
	}

	/**
	 * Iterates over a given shape array
	 * @param shapeList the shape array to iterate over
	 */
	public void acceptWholeArray(List shapeList) {
		// Visits in list order; every element must be an AbstractShape. accept(this) dispatches to
		// the matching visit overload.
		for (int i=0; i<shapeList.size(); i++) {
			AbstractShape shape = (AbstractShape)shapeList.get(i);
			shape.accept(this);
		}
	}

	/**
	 * Iterates over a given shape group
	 * @param group the shape group to iterate over
	 */
	public void visit(Group group) {
		// Nested groups recurse with this same visitor, so state gathered from group members adds
		// to state from top-level shapes.
		if (group.hasShapeList()) {
			acceptWholeArray(group.shapeList);
		}
	}
}
