/*
 * Public origin, scale and label fields for an AbstractShape subclass.
 */
package velsato.tools.MelodyEdit;

public final class Placement 
extends AbstractShape
{
	public 	 float 	originX;
	public 	 float 	originY;
	public 	 float 	scaleX;
	public 	 float 	scaleY;
	public	 String label;

}
