/*
 * Restriction that accepts null, or any object whose String.valueOf form fully matches the regex
 * given to setPattern.
 */
package velsato.tools.PictureEdit;

import java.util.regex.Pattern;

public class PatternValidator implements Restriction
{
	private Pattern pattern;

	public final boolean accepts(Object data)
	{
		if (data == null || pattern.matcher(String.valueOf(data)).matches())
		{
			return true;
		}
		return false;
	}
	
	public final void setPattern(String pattern) throws InvalidRangeException
	{
		if (pattern == null)
		{
			throw new InvalidRangeException("Invalid pattern specified!");
		}
		
		// If compiling fails, the assignment is skipped, so the earlier pattern stays in force and
		// the caller gets InvalidRangeException.
		try
		{
			this.pattern = Pattern.compile(pattern);
			this.pattern.matcher("test").matches();
		}
		catch(Exception ex)
		{
			throw new InvalidRangeException("Invalid pattern specified!");
		}
	}	
}
