package velsato.ise.framework.viewer.zoom;

import velsato.ise.framework.net.ISignalSender;

/**
 * The ITouchPanel interface should be implemented by a mote viewer that
 * supports zooming and touch input.
 *
 */
public interface ITouchPanel extends ISignalSender {
    
/**
 * Each implementer must provide a method to return the width of the
 * touch panel in pixel.
 * @return The touch panel width.
 */
    public int getTouchPanelWidth();
    
/**
 * Each implementer must provide a method to return the height of the
 * touch panel in pixel.
 * @return The touch panel height.
 */
    public int getTouchPanelHeight();
}
