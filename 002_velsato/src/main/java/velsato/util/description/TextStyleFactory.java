/*
 * Looks up shared predefined TextStyle instances by name through parallel arrays.
 */
package velsato.util.description;

import java.util.Arrays;

import velsato.util.description.styles.Headline;

/**
 * Creates classes for predefined text styles.
 */
public class TextStyleFactory
{
  	private static final  String[] m_styleNames  = { "headline" };
	private static final TextStyle[] m_styleClasses = { new Headline() };
	
	public static TextStyle getTextStyle(String styleName)
	{
		int index;
		// Binary search requires sorted names; a miss yields a negative index and returns null.
		if ((index = Arrays.binarySearch(m_styleNames, styleName)) < 0)
			return null;
		else
			return m_styleClasses[index];
	}
}
