/*
 * Parses a string of number pairs into a flat float array laid out first, second, first, second.
 * The buffer grows by doubling and is trimmed to the exact count at the end.
 */
package velsato.tools.MelodyEdit;

import velsato.util.xml.XMLException;

public abstract class FloatPairParser {
	 
	private static float []  resize(float [] array, int size)
	{
		float [] tmp = new float[size];
		System.arraycopy(array, 0, tmp, 0, Math.min(array.length, size));
		return tmp;
	}
	
	
	/**
	 * Within a pair the separator is a comma, or a space when no comma follows; pairs are split by
	 * spaces. Example: 1,2 3,4 yields {1, 2, 3, 4}.
	 */
	public static float []  parseFloatPairs(String str) throws XMLException
	{
		float [] array = new float[8];
		int idx = 0;
		int p;
		int p1;
		float tmp1;
		float tmp2;
		
		str = str.trim();
		int i = 0;
		
		while(i < str.length() )
		{
			p = str.indexOf(",", i);
			if(p > -1)
				p1 = p;
			else
				p1 = str.indexOf(" ", i);
			
			if(p1 < 0) p1 = str.length();
			
			 tmp1 = Float.parseFloat(str.substring(i, p1).trim());
			i = p1 + 1;
			p1 = str.length();	
			if(i <= p1)
			{	p = str.indexOf(" ", i);
						if(p >=0) p1=p;
						tmp2 = Float.parseFloat(str.substring(i, p1).trim());
						i = p1;
						// Checked once before two writes. idx stays even and the length stays a
						// multiple of 8, so one free slot means two are free.
						if(idx >= array.length)
							array = resize(array, array.length * 2);
						array[idx++] = tmp1;
						array[idx++] = tmp2;

			}
			else
			{
				throw new XMLException("Missing float value");
			}

			while( i < str.length())
			{	if(str.charAt(++i) != ' ') break;
			}
		}
		
		// Trims to exactly idx entries; empty or blank input returns a zero-length array.
		return resize(array, idx);
	}
	
}
