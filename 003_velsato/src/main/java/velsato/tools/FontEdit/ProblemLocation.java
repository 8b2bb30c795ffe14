package velsato.tools.FontEdit;

import velsato.util.plugin.compiler.IProblemPosition;

/**
 * Simple implementation of problem position interface
 * which stores a descriptive string for a document location.
 */  
public final class ProblemLocation implements IProblemPosition
{
	/** An output only representation of the problem location */
	private String text;
	
	/**
	 * The depth is not stored; getString returns only the line text.
	 */
	public ProblemLocation(int depth, String line)
	{   
	  this.text = line;
	}

	/**
	 * Return the description of the problem location.
	 */
	public final String getString()
	{
		return text;
	}
}
