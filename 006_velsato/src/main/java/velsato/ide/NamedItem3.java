package velsato.ide;

/**
 * Interface for items that have a displayed name.
 */
public interface NamedItem3 {
	
	/**
	 * Get the displayed name of this named item
	 * 
	 * @return The displayed name of this named item
	 */
	public String getName2();
	
}
