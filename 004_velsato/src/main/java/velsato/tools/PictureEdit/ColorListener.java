package velsato.tools.PictureEdit;

import java.awt.Color;

/**
 * Call-back that receives a color.
 */
public interface ColorListener {
	/**
	 * Passes a color to this listener.
	 * 
	 * @param c
	 *            Color to be processed.
	 */
	public void setColor(Color c);
}
