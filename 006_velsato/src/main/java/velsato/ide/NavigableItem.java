/*
 * An item a navigator can show, with an icon, location text and a custom name.
 */
package velsato.ide;

import velsato.util.display.ImageStream;

public interface NavigableItem {
	ImageStream getIcon();
	String getLocationString();
	String getCustomName();
}
