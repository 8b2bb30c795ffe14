package velsato.tools.FontEdit;

/**
 * Used to represent a range . It contains the keys from and to and
 * a extra String to describe this range like a display value.
 * If the display variable is <code>null</code> the description will be build as from..to.
 */
public final class Range extends BaseNode {

	private static final long serialVersionUID = 1L;
	
	public String display;
	
	public String from;
	
	public String to;
	
	@Override
	public final String toString() {
		// With display null, from "1" and to "9" give "1..9". A null end prints as "null".
		return display == null ? from + ".." + to : display;
	}
		
}
