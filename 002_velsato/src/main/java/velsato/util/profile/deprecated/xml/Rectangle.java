/*
 * Holds a rectangle whose x, y, width and height arrive as raw attribute strings and converts each
 * to an int on demand. A null or non-numeric value, such as "12px", reads as 0 instead of
 * throwing.
 */
package velsato.util.profile.deprecated.xml;

/* PROFILE BEGIN */
public class Rectangle extends XMLNode {
	private static final long serialVersionUID = 1L;
	
	public Rectangle(){}
	public String x;
	public String y;
	public String width;
	public String height;
	
	public int getWidth(){
		try {
			return Integer.parseInt(width);
		} catch (Exception e){
			return 0;
		}
	}

	public int getHeight(){
		try {
			return Integer.parseInt(height);
		} catch (Exception e){
			return 0;
		}
	}

	public int getX(){
		try {
			return Integer.parseInt(x);
		} catch (Exception e){
			return 0;
		}
	}

	public int getY(){
		try {
			return Integer.parseInt(y);
		} catch (Exception e){
			return 0;
		}
	}

} 
/* PROFILE END */
