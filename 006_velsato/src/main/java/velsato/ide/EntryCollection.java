/*
 * Treats each entry as an AttributeInfo: getTotalSize adds up their sizes, and applyTo hands the
 * pool to each entry's accept in iteration order.
 */
package velsato.ide;

public final class EntryCollection extends AbstractEntryList {

	private static final long serialVersionUID = 8151493791506009363L;

	/**
	 * @return Returns the totalSize.
	 */
	public final int getTotalSize() {
		int totalSize = 0;
		// Each element is cast to AttributeInfo, so any other element type throws
		// ClassCastException; an empty collection returns 0.
		for (AttributeInfo attribute : (Iterable<AttributeInfo>) this) {
			totalSize += attribute.getSize();
		}
		return totalSize;
	}

	/**
	 * Applies each entry to the given pool.
	 */
	public final void applyTo(ConstantPool pool) {
		for (AttributeInfo attribute : (Iterable<AttributeInfo>) this) {
			AttributeInfo aktAttribute = attribute;
			aktAttribute.accept(pool);
		}
	}
}
