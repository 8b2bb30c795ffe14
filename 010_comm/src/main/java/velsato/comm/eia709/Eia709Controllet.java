package velsato.comm.eia709;

/**
 * The program of a LonWorks node ({@link Eia709Node#setControllet}): it names itself, configures
 * the node (address, network variables, groups), binds its network variables and is started and
 * stopped with the node.
 */
public interface Eia709Controllet {

	/**
	 * Must return exactly Eia709Constants.PROGRAM_NAME_LENGTH bytes; setControllet rejects
	 * null or any other length.
	 */
	public byte[] getProgramName();

	/**
	 * Called once by setControllet.
	 */
	public void configure(Eia709Node node);

	/**
	 * Called by the first start of the node.
	 */
	public void bind();

	public void start();

	public void stop();
}
