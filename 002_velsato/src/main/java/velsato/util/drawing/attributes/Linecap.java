package velsato.util.drawing.attributes;

/**
 * LINECAP_NAMES and LINECAP_VALUES are parallel, so the name at index i stands for the value at
 * index i.
 */
public class Linecap {
	/**
	 * This is undefined value.
	 */
	public final static int LINECAP_UNDEFINED = 0;
	
	/**
	 * Linecap butt
	 */
	public final static int LINECAP_BUTT = 1;

	/**
	 * Linecap round.
	 */
	public final static int LINECAP_ROUND = 2;

	/**
	 * Linecap square.
	 */
	public final static int LINECAP_SQUARE = 3;

	/**
	 * All linecap names
	 */
	public final static String[] LINECAP_NAMES = {
		"butt"  ,"round" ,"square","undefined"
	};

	/**
	 * All values of the linecap names.
	 */
	public final static int[] LINECAP_VALUES = {
		LINECAP_BUTT, LINECAP_ROUND, LINECAP_SQUARE, LINECAP_UNDEFINED
	};
	
}
