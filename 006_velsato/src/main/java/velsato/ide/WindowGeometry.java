package velsato.ide;

public interface WindowGeometry extends Connection {

	/**
	 * Set the bounds.
	 * @param left the left position
	 * @param top the top position
	 * @param width the width
	 * @param height the height
	 *
	 * @exception DecodeException
	 */
	public void setBounds (int left, int top, int width, int height)
		throws DecodeException;

	/**
	 * @return the length
	 */
	public int getLength ();

	/**
	 * @return the start
	 */
	public int getStart ();

	/**
	 * @return the end
	 */
	public int getEnd ();

	/**
	 * @return the capacity
	 */
	public int getCapacity ();

	/**
	 * Set the index.
	 * @param uid the index
	 *
	 * @exception DecodeException
	 */
	public void setIndex (int uid)
		throws DecodeException;

	/**
	 * @return the index
	 */
	public int getIndex ();


	/**
	 * Enable or disable this window geometry.
	 * @param enabled this window geometry is enabled
	 */
	public void setEnabled (boolean enabled);
}
