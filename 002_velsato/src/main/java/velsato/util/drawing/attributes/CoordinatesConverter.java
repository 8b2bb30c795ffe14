package velsato.util.drawing.attributes;

import velsato.util.xml.XMLException;

public abstract class CoordinatesConverter {
	/**
	 * Serialize coordinates to an string
	 */
	public static String serializeCoordinates(float[] coords) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < coords.length; i++) {
			if(i > 0)
				sb.append(' ');
			// i advances twice per pass. For example, {1,2,3,4} gives "1.0,2.0 3.0,4.0". An odd
			// length throws on the last value.
			sb.append(coords[i++]).append(',').append(coords[i]);
		}
		return sb.toString();
	}
	
	/**
	 * Resize the array of given size. The new values are
	 * set to zero. Copy at most min(old length, newSize) values
	 * from old array to new array.
	 */
	private static float[] resizeArray(float[] points, int newSize) {
		float[] newArray = new float[newSize];
		int len = Math.min(points.length, newSize);
		System.arraycopy(points, 0, newArray, 0, len);
		return newArray;
	}
	
	/**
	 * Deserialize coordinates to an array with 2n size.
	 */
	public static float[] deserializeCoordinates(String str) throws XMLException {
		// A null string throws here. An empty string returns an empty array.
		str = str.trim();
		final int CHUNK_NUM = 2;
		int count = 0;
		// There is room for four points at first. The array doubles when full and is trimmed to
		// count at the end.
		float[] points = new float[4*CHUNK_NUM];
		for(int pos = 0, pos1, pos2; pos < str.length(); ) {
			pos1 = pos;
			if((pos2 = str.indexOf(",", pos)) > -1) {
				pos = pos2;
			} else {
				if((pos2 = str.indexOf(" ", pos)) > -1) {
					pos = pos2;
				} else {
					pos = str.length();					
				}
			}
			String substr = str.substring(pos1, pos).trim();
			float x = Float.parseFloat(substr);
			pos++;								// skip , or  
			// A lone trailing x, as in "1,2 3", ends with this exception.
			if(pos > str.length())
				throw new XMLException("Missing float value");
			pos1 = pos;
			if((pos2 = str.indexOf(" ", pos)) > -1) {
				pos = pos2;
			} else {
				pos = str.length();
			}
			substr = str.substring(pos1, pos).trim();
			float y = Float.parseFloat(substr);
			if(count >= points.length) {
				points = resizeArray(points, points.length * 2);
			}
			points[count++] = x;
			points[count++] = y;
			// go directly to the next value
			while(pos < str.length() && str.charAt(++pos) == ' ')
				;
		}
		// resize array to fitable value
		return resizeArray(points, count);
	}
}
