package velsato.util.drawing;

import java.io.File;
import java.util.ArrayList;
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
 * This class is a special filter for an object graph,
 * which is read from file. Relative image paths are resolved
 * against the current dir.
 */
public class ShapeFilterFromXMLVisitor extends AbstractShapeVisitor {

	/**
	 * The base dir of the current file
	 */
	private String m_currentDir = "";
	
	/**
	 * The new shape list
	 */
	private List m_newShapeList = new ArrayList(); 

	/**
	 * Return the new shape list
	 */
	public List getNewShapeList() {
		// Shapes are kept in visit order. Shapes other than images and groups are the input
		// instances themselves, not copies.
		return m_newShapeList;
	}

	/**
	 * Set the current dir
	 */
	public void setCurrentDir(String currentDir) {
		m_currentDir = currentDir;
	}

	/**
	 * Clone the attributes from <code>from</code> to <code>to</code>.
	 */
	private void cloneDefault(AbstractShape to, AbstractShape from) {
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
	 * Add new shape
	 */
	public void addNewShape(AbstractShape shape) {
		m_newShapeList.add(shape);
	}
	
	/**
	 * @see AbstractShapeVisitor#visit(Arc)
	 */
	@Override
	public void visit(Arc source) {
		addNewShape(source);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Ellipse)
	 */
	@Override
	public void visit(Ellipse source) {
		addNewShape(source);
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
		// An href containing a colon, such as a drive-letter path or a scheme prefix, is kept as
		// is. Any other href is resolved against m_currentDir. The href must not be null here, or
		// indexOf throws.
		if (source.href.indexOf(":") > -1) {
			clone.href = source.href;
		} else {
			try {
				// getCanonicalPath can throw IOException. In that case the joined path is used
				// without canonicalizing it.
				clone.href = new File(m_currentDir, source.href).getCanonicalPath();
			} catch (Exception ex) {
				// fall back to the non-canonical path
				clone.href = new File(m_currentDir, source.href).toString();
			}
		}
		addNewShape(clone);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Poly)
	 */
	@Override
	public void visit(Poly source) {
		addNewShape(source);	
	}

	/**
	 * @see AbstractShapeVisitor#visit(Rect)
	 */
	@Override
	public void visit(Rect source) {
		addNewShape(source);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Text)
	 */
	@Override
	public void visit(Text source) {
		addNewShape(source);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Group)
	 */
	@Override
	public void visit(Group source) {
		// clone this group
		ShapeCloneVisitor cloneVisitor = new ShapeCloneVisitor();
		// Only the group's own attributes are taken from this clone. Its children are replaced
		// below by the filtered list.
		source.accept(cloneVisitor);
		Group clone = (Group)cloneVisitor.getClone();

		// iterate over the children and filter the image
		ShapeFilterFromXMLVisitor filterVisitor = new ShapeFilterFromXMLVisitor();
		filterVisitor.setCurrentDir(m_currentDir);
		filterVisitor.acceptWholeArray(source.shapeList);
		clone.shapeList = filterVisitor.getNewShapeList();
		addNewShape(clone);
	}
}
