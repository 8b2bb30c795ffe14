package velsato.tools.PictureEdit;

import java.util.Arrays;

/**
 * Registry for predefined format compiler factories.
 */
public final class FactoryRegistry {

	// Must stay sorted for the binary search.
	private static final String names[] = new String[] { "chart.netlist",
			"component", "java", "simulation" };

	/**
	 * Must stay parallel to names, with each factory at the index of its name. Reordering either
	 * array breaks the lookup.
	 */
	private static final Converter factories[] = new Converter[] {
			NetlistFactory.getInstance(),
			ComponentLoader.getInstance(),
			ComponentFactory.getInstance(),
			PictureLoader.getInstance() };

	/**
	 * Returns predefined factory object associated with the given name.
	 */
	public static Converter getByName(final String name) {
		if (name == null)
			return null;
		final int ndx = Arrays.binarySearch(names, name);
		// A negative search result means the name is unknown.
		if (ndx < 0)
			return null;
		return factories[ndx];
	}

}
