/*
 * Parallel arrays pairing each line cap name with the int at the same index, e.g. "round" with 2.
 */
package velsato.tools.MelodyEdit;

public final class LineCaps {
	public final static String [] LINE_CAP_NAMES = {
		"butt", "round", "square", "undefined"};
	public final static int[] LINE_CAP_VALUES = {
		1, 
		2,
		3,
		0};
}
