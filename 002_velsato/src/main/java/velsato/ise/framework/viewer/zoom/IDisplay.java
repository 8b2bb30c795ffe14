package velsato.ise.framework.viewer.zoom;

import org.eclipse.swt.graphics.Image;

/**
 * The IDisplay interface should be implemented by a mote viewer that
 * supports zooming.
 *
 */
public interface IDisplay {
    
/**
 * Each implementer must provide a method to return the width of the
 * display in pixel.
 * @return The width of the display.
 */
    public int getDisplayWidth();
    
/**
 * Each implementer must provide a method to return the height of the
 * display in pixel.
 * @return The height of the display.
 */
    public int getDisplayHeight();
    
/**
 * Each implementer must provide access to his display image.
 * @return The display content.
 */
    public Image getDisplayContent();
}
