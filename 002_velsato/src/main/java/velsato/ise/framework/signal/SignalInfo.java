package velsato.ise.framework.signal;

/**
 * This class represents a signal's information description.
 */
public class SignalInfo {

	/**
	 * name of the signal info
	 */
	public String name;
	/**
	 * additional data
	 */
	public String info;

	/**
	 * A plain name and value pair for signal info lists; both fields are public.
	 */
	public SignalInfo(String infoName, String infoData) {
		this.name = infoName;
		this.info = infoData;
	}
}
