/*
 * Makes a deep copy of a shape: the caller passes this visitor to a shape's accept, and the
 * matching visit method builds a new shape of the same kind. Each visit copies the shared style
 * attributes through cloneDefault, then the kind-specific geometry, and stores the result in
 * m_clone for getClone. A group is copied recursively by sending this same visitor to each child
 * and collecting m_clone after each accept, so m_clone holds the most recently finished copy.
 */
package velsato.util.drawing;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.drawing.attributes.Color;
import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Group;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * This visitor clones a shape.
 */
public class ShapeCloneVisitor extends AbstractShapeVisitor {
	
	/**
	 * The created clone
	 */
	public AbstractShape m_clone;
	
	/**
	 * Return the clone
	 */
	public AbstractShape getClone() {
		return m_clone;
	}
	
	/**
	 * Clone the attributes from <code>from</code> to <code>to</code>.
	 */
	private void cloneDefault(AbstractShape to, AbstractShape from) {
		// Colors are rebuilt from r, g and b so the clone never shares a Color object with the
		// source; a null fill or stroke is not copied, leaving the new shape's own default.
		if (from.fill != null) {
			to.fill = new Color(from.fill.r, from.fill.g, from.fill.b);
		}
		to.fillOpacity = from.fillOpacity;
		to.name = from.name;
		if (from.stroke != null) {
			to.stroke = new Color(from.stroke.r, from.stroke.g, from.stroke.b);
		}
		to.strokeLinecap = from.strokeLinecap;
		to.strokeOpacity = from.strokeOpacity;
		to.strokeWidth = from.strokeWidth;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Arc)
	 */
	@Override
	public void visit(Arc source) {
		Arc clone = new Arc();
		this.cloneDefault(clone, source);
		clone.x = source.x;
		clone.y = source.y;
		clone.width = source.width;
		clone.height = source.height;
		clone.start = source.start;
		clone.length = source.length;
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Ellipse)
	 */
	@Override
	public void visit(Ellipse source) {
		Ellipse clone = new Ellipse();
		this.cloneDefault(clone, source);
		clone.cx = source.cx;
		clone.cy = source.cy;
		clone.rx = source.rx;
		clone.ry = source.ry;
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Image)
	 */
	@Override
	public void visit(Image source) {
		Image clone = new Image();
		this.cloneDefault(clone, source);
		clone.x = source.x;
		clone.y = source.y;
		clone.width = source.width;
		clone.height = source.height;
		clone.href = source.href;
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Poly)
	 */
	@Override
	public void visit(Poly source) {
		Poly clone = new Poly();
		this.cloneDefault(clone, source);
		// The point array, x,y pairs, is copied so that moving the clone's points in place leaves
		// the source's points unchanged.
		clone.points = (float[])source.points.clone();
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Rect)
	 */
	@Override
	public void visit(Rect source) {
		Rect clone = new Rect();
		this.cloneDefault(clone, source);
		clone.x = source.x;
		clone.y = source.y;
		clone.rx = source.rx;
		clone.ry = source.ry;
		clone.width = source.width;
		clone.height = source.height;
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Text)
	 */
	@Override
	public void visit(Text source) {
		Text clone = new Text();
		this.cloneDefault(clone, source);
		clone.x = source.x;
		clone.y = source.y;
		clone.width = source.width;
		clone.height = source.height;
		clone.text = source.text;
		this.m_clone = clone;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Group)
	 */
	@Override
	public void visit(Group source) {
		Group clone = new Group();
		this.cloneDefault(clone, source);
		
		// clone the children of the group
		if (source.hasShapeList()) {
			List shapeList = new ArrayList();
			Iterator iter = source.shapeList.iterator();
			while(iter.hasNext()) {
				AbstractShape shape = (AbstractShape)iter.next();
				// Visiting the child overwrites m_clone with the child's copy, which the next line
				// reads before the following child overwrites it again.
				shape.accept(this);
				shapeList.add(this.m_clone);
			}
			// When the source has no shape list, the clone keeps whatever list a new Group starts
			// with.
			clone.shapeList = shapeList;
		}
		// This assignment must come after the loop, since each child's visit replaced m_clone;
		// without it the last child's copy would be returned.
		this.m_clone = clone;
	}
}
