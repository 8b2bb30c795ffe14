package velsato.util.display;

import velsato.util.drawing.Drawing;

//***************************************
/**
 * Interface for GraphicsDrawers. GraphicsDrawer can draw images which are
 * created by <a>velsato.util.drawing.Drawing</a>.
 *  
 */
public interface IGraphicsDrawer {
	//***********************************************************************
	/**
	 * Method to draw an <a>velsato.util.drawing.Drawing</a>.
	 * 
	 * @param drawing
	 *            <a>velsato.util.drawing.Drawing</a> to draw
	 */
	void draw(Drawing drawing);
	//***********************************************************************
}
//***************************************
