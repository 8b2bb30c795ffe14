package velsato.util.xml;

import velsato.util.profile.deprecated.xml.XMLNode;

import java.util.Vector;

/**
 * An instance if this class acts as a simple container for any rectangles,
 * pins and icons of a XSCham schematic.
 */
public class Schematic extends XMLNode {
	
	/**
	 * Kept as attribute strings; the getters parse them, falling back to 0, or 300 for dpi.
	 */
	public String width, height, dpi;
	// filled lazily from the children on first request
	public Vector pins, rectangles, icons;
	
	/**
	 * Returns the current width or 0 if the string is not set or contains non-numerical characters
	 */
	public int getWidth() {
		try {
			return Integer.parseInt(width);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the current DPI or 300 if the string is not set or contains non-numerical characters
	 */
	public int getDPI() {
		try {
			return Integer.parseInt(dpi);
		} catch (Exception e) {
			return 300;
		}
	}

	/**
	 * Returns the current height or 0 if the string is not set or contains non-numerical characters
	 */
	public int getHeight() {
		try {
			return Integer.parseInt(height);
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * Returns the children pins of this schematic
	 */
	public Vector getPins(){
		// Cached after the first call, so children added later are not picked up unless pins is
		// reset to null.
		if(pins != null) return pins;
		pins = new Vector();
		for(int i=0;i<children.size();i++){
			Object o;
			if( (o = children.get(i)) instanceof Pin) pins.add(o);
		}
		return pins;
	}
	
	/**
	 * Returns the children rectangles of this schematic
	 */
	public Vector getRectangles(){
		if(rectangles != null) return rectangles;
		rectangles = new Vector();
		for(int i=0;i<children.size();i++){
			Object o;
			// Any child that is also an Icon or Pin is left out here, so it appears only in the
			// list of its own getter.
			if(((o = children.get(i)) instanceof Rectangle) && !(o instanceof Icon) && !(o instanceof Pin)) rectangles.add(o);
		}
		return rectangles;
	}
	
	/**
	 * Returns the children icons of this schematic
	 */
	public Vector getIcons(){
		if(icons != null) return icons;
		icons = new Vector();
		for(int i=0;i<children.size();i++){
			Object o;
			if((o = children.get(i)) instanceof Icon) icons.add(o);
		}
		return icons;
	}
}
