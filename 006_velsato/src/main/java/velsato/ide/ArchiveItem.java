package velsato.ide;

/**
 * A named item with an index.
 */
public final class ArchiveItem implements IErrorSource {
    public String label;

    private int index = -1;

    /**
     * @param label the name of the item
     * @param type not used
     * @param in not used
     * @param params not used
     * @param idx index
     */
    public ArchiveItem(String label, byte[] type, ChunkedInputStream in, int params, int idx) {
        // type, in and params are ignored; only the label and the index are kept.
        this.label=label;
        this.index = idx;
    }

	/**
	 * @return the index of this item.
	 */
	public final int getLineNumber() {
    	// Reports the index given to the constructor, not a source line.
    	return index;
    }
    
	/**
	 * @return the name of this item.
	 */
	public final String getMethodName() {
    	return label;
    }

	/**
	 * @return a human readable representation
	 */
	@Override
	public final String toString() {
		return label;
	}
}
