/*
 * Names and integer codes of cap styles, paired by index.
 */
package velsato.tools.PictureEdit;

public final class CapStyles {

	public static final String[] names = new String[] {
		"butt",
		"round",
		"square",
		"undefined"
	};
	
	public static final int[] values = new int[] {
		1,
		2,
		3,
		0
	};
}
