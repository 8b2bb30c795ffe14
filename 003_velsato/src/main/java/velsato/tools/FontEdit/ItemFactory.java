package velsato.tools.FontEdit;

/**
 * Supplies the pixel block that an editor operation puts in place of the selection.
 */
public interface ItemFactory {

	/**
	 * Returns the block to insert, indexed [x][y]; it may be smaller or larger than the selection.
	 */
	public boolean[][] createItem(int width, int height);
}
