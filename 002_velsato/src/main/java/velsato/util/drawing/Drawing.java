package velsato.util.drawing;

import java.util.List;

/**
 * The Drawing class represents a drawing.<br>
 * A drawing consists of a list of <code>velsato.util.drawing.shapes.AbstractShape</code> objects.
 */
public class Drawing {

	/**
	 * Null means "no list" and is distinct from an empty list; hasShapeList tells them apart.
	 */
	private List m_shapeList = null;

	public Drawing() {
	}

	/**
	 * @return true if it has a valid shape list
	 */
	public boolean hasShapeList() {
		if (m_shapeList != null)
			return true;
		else
			return false;
	}

	/**
	 * Getter for shape list
	 * @return the shape list
	 */
	public List getShapeList() {
		return m_shapeList;
	}

	/**
	 * Setter for shape list
	 * @param m_shapeList the new shape list
	 */
	public void setShapeList(List m_shapeList) {
		// Keeps the given list itself, so later changes to it by the caller show in the drawing.
		this.m_shapeList = m_shapeList;
	}
}
