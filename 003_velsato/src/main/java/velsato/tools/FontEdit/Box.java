/*
 * Holds a labelled rectangle as four float edges, plus the level, scale and colour fields from
 * Measure.
 */
package velsato.tools.FontEdit;

public final class Box extends Measure {	
	
	public String label;
	
	public float left;
	public float top;	
	public float right;
	public float bottom;
	
}
