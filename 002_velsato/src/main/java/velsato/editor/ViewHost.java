package velsato.editor;

import velsato.ise.framework.session.Session;

import org.eclipse.swt.graphics.Point;

/**
 * Gives editor parts named-point lookup, the session context and the main device panel.
 */
public interface ViewHost {

	/**
	 * Looks up the coordinates of a named point.
	 * 
	 * @param namedPointID
	 *          The ID of the point.
	 * @return The corresponding coordinate.
	 */
	public Point findPoint(String namedPointID);

	/**
	 * Returns the session context.
	 * 
	 * @return the session context.
	 */
	public Session getSession();

	/**
	 * Returns the main device panel.
	 * 
	 * @return the main device panel.
	 */
	public ComponentEditPart getPanel();
}
