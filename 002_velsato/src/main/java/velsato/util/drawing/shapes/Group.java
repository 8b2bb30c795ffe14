package velsato.util.drawing.shapes;

import java.util.List;

import velsato.util.drawing.AbstractShapeVisitor;

/**
 * Should contain Path(s) Rect(s) Ellipse(s) Poly(s) Image(s) ?Text(s)? ?Arc(s)?
 * 
 * 
 * Should be resursive (contain subGroup(s))<br>
 * At least contain SOME shape's attribute (SHOULD look for the others (if null))<br>
 * 
 * getH/W makes no sense since a group is unbounded
 * 
 */
 
public class Group extends AbstractShape {

	/**
	 * Raw list, so element types aren't checked and readers must cast each child.
	 */
	public List shapeList;

	/**
	 * A null list and an empty list both count as having no shapes.
	 */
	public boolean hasShapeList() {
		return shapeList != null && !shapeList.isEmpty();
	}
	
	public Group() {
		super();
	}

	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Group is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
