package velsato.tools.FontEdit;

/**
 * Item that is stored into the export tree.
 */
public final class ExportTreeItem {
	
	public Object item;
	public Object owner;
	public int rank;
	public int depth;
	
	@Override
	public final String toString() {
		// Shows only the rank, e.g. "ExportTreeItem - 3".
		return "ExportTreeItem - " + rank;
	}

}
