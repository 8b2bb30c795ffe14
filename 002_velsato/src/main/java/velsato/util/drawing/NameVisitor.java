/*
 * Maps each shape type to a display name that is looked up by a fixed "shape.*" key in one
 * resource bundle. Each visit overwrites m_name, so getName returns the name of the last shape
 * visited, or null before any visit.
 */
package velsato.util.drawing;

import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Group;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;
import velsato.util.resource.ResourceBundle;
import velsato.util.resource.ResourceBundleFactory;

/**
 * The NameVisitor visits a shape and looks up its localized name in a <code>velsato.util.resource.ResourceBundle</code>.
 */
public class NameVisitor extends AbstractShapeVisitor {

	/**
	 * Loaded once when the class is initialised and shared by every instance.
	 */
	public static ResourceBundle m_resourceBundle =
		ResourceBundleFactory.getResourceBundle("velsato.util.drawing");

	private String m_name;

	/**
	 * @return the localized name of the last visited shape
	 */
	public String getName() {
		return m_name;
	}

	@Override
	public void visit(Arc arc) {
		m_name = m_resourceBundle.getString("shape.arc");
	}

	@Override
	public void visit(Ellipse ellipse) {
		m_name = m_resourceBundle.getString("shape.ellipse");
	}

	@Override
	public void visit(Image image) {
		m_name = m_resourceBundle.getString("shape.image");
	}

	@Override
	public void visit(Poly poly) {
		m_name = m_resourceBundle.getString("shape.poly");
	}

	@Override
	public void visit(Rect rect) {
		m_name = m_resourceBundle.getString("shape.rect");
	}

	@Override
	public void visit(Text text) {
		m_name = m_resourceBundle.getString("shape.text");
	}

	/**
	 * Overrides the base class's recursion into members, so a group yields its own name rather
	 * than the name of a shape inside it.
	 */
	@Override
	public void visit(Group group) {
		m_name = m_resourceBundle.getString("shape.group");
	}
}
