/*
 * Base fields shared by Box: a level, start and end scales, and start and end colours.
 */
package velsato.tools.FontEdit;

import velsato.util.drawing.attributes.Color;

public abstract class Measure {
	
	public int level;
	public float startScale;
	public float endScale;
	public Color start;
	public Color end;
		
}
