package velsato.tools.MelodyEdit;

/**
 * Pairs a label with an index.
 */
public final class NamedIndex {
	
	/** The label. */
	public String label;
	
	/** The index. */
	public int index;
	
	/** Constructor. */
	public NamedIndex (String aLabel, int aIndex) {
		// Stores both values as given, without checks.
		label = aLabel;
		index = aIndex;
	}
	
}
