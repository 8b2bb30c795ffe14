package velsato.ide;

/**
 * A session with a name and a path.
 */
public interface Session {
	/**
	 * The meaning of the int returned by open is left to the implementation.
	 */
	public void setPath(String path);

	public int open();
	public String getName();
	public String getPath();
	public void setName(String name);
}
