package velsato.tools.MelodyEdit;

/**
 * An abstract base class for named, menu entry-able objects.
 * 
 */
public abstract class NamedItem2 {

	/**
	 * The name, that is used as the item's text for menu items.
	 * 
	 */
	public String name = null;
	
	/**
	 * Returns this item's name.
	 * 
	 */
	@Override
	public String toString() {
		// Returns null while no name has been set.
		return name;
	}

}
