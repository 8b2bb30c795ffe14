package velsato.tools.PictureEdit;

/**
 * Holds an int value.
 */
public class IntHolder {

	/**
     * The holder's value.
     */
    public int value;
}
