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
import velsato.util.file.FileUtils;

/**
 * This class is a special filter for an object graph, 
 * which is written to file. Image paths are made relative
 * to the current dir.
 */
public class ShapeFilterToXMLVisitor extends AbstractShapeVisitor {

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
		// Shapes other than images and groups are the input instances themselves, not copies.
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
		// A null href is replaced by an empty string, because constructing a File from null
		// throws. This changes the source shape as well as the clone.
		if (source.href == null) {
			source.href = "";
		}
		// The href is written in the form FileUtils.getRelativeFile returns for m_currentDir.
		clone.href = FileUtils.getRelativeFile(new File(m_currentDir), new File(source.href));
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
		source.accept(cloneVisitor);
		// Only the group's own attributes are taken from this clone. Its children are replaced by
		// the filtered list.
		Group clone = (Group)cloneVisitor.getClone();

		// iterate over the children and filter the image
		ShapeFilterToXMLVisitor filterVisitor = new ShapeFilterToXMLVisitor();
		filterVisitor.setCurrentDir(m_currentDir);
		filterVisitor.acceptWholeArray(source.shapeList);
		clone.shapeList = filterVisitor.getNewShapeList();
		addNewShape(clone);
	}
}
