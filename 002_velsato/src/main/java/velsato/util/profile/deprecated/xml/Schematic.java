/*
 * Describes a schematic image by its width, height and resolution strings, and sorts its child
 * nodes into pins, plain rectangles and icons. Each list is built on its first request by scanning
 * the children and is then kept in its field, so nodes added afterwards stay out of it.
 */
package velsato.util.profile.deprecated.xml;

import java.util.Vector;

/* PROFILE BEGIN */
public class Schematic extends XMLNode{
	
	private static final long serialVersionUID = 1L;
	/**
	 * image width
	 */
	public String width;
	/**
	 * image height
	 */
	public String height;
	/**
	 * image resolution
	 */
	public String dpi;
	
	public Vector pins;
	public Vector rectangles;
	public Vector icons;
	
	public Schematic(){}
	
	public int getWidth(){
		try {
			return Integer.parseInt(width);
		} catch (Exception e){
			return 0;
		}
	}
	
	/**
	 * A missing or unparsable dpi falls back to 300, unlike width and height, which fall back to
	 * 0.
	 */
	public int getDPI() {
		try{
			return Integer.parseInt(dpi);
		} catch (Exception e){
			return 300;
		}
	}
	public int getHeight(){
		try {
			return Integer.parseInt(height);
		} catch (Exception e){
			return 0;
		}
	}
	
	public Vector getPins(){
		if (pins != null) return pins; 

		pins = new Vector();
		Object o;
		for (int i = 0; i< children.size(); i++){
			if ((o = children.get(i)) instanceof Pin){
				pins.add((Pin)o);
			} 
		}
		return pins;
	}

	public Vector getRectangles(){
		if (rectangles != null) return rectangles; 

		rectangles = new Vector();
		Object o;
		for (int i = 0; i< children.size(); i++){
			// Icon and Pin instances are excluded, so they do not show up here as well as in their
			// own lists.
			if ((o = children.get(i)) instanceof Rectangle && !(o instanceof Icon) && !(o instanceof Pin)){
				rectangles.add((Rectangle)o);
			} 
		}
		return rectangles;
	}

	public Vector getIcons(){
		if (icons != null) return icons; 

		icons = new Vector();
		Object o;
		for (int i = 0; i< children.size(); i++){
			if ((o = children.get(i)) instanceof Icon){
				icons.add((Icon)o);
			} 
		}
		return icons;
	}

} 
/* PROFILE END */
