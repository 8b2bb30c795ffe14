package velsato.tools.FontEdit;

/**
 * Holds the level, scale range and start/end colours shared by subclasses such as Box.
 */
public abstract class Measure {
	
	public int level;
	public float startScale;
	public float endScale;
	public RgbColor start;
	public RgbColor end;
		
}
