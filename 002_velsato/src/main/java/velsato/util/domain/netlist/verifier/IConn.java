package velsato.util.domain.netlist.verifier;

/**
 * interface for verifier connections
 */
public interface IConn
{
	//if path number is unset
	public static final int CONN_UNSET_PATH_NUMBER = -1;

	/**
	 * set path number
	 */
	public void setPathNumber(int number);
	
	/**
	 * get path number
	 */
	public int getPathNumber();
	
	/**
	 * returns pin with given number
	 */
	public IConnector getPin(int number);
	
	/**
	 * set loop path
	 */
	public void setLoopPath(boolean loopPath);
}
