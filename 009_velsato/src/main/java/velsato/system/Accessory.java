package velsato.system;

import java.io.IOException;

/**
 * Representation of Velsato accessories. The application has to extend this
 * class and implement all abstract methods. Accessories are registered and
 * unregistered through the static methods of this class.
 */
public abstract class Accessory extends Thread {

	/**
	 * The arguments handed to the accessory's run method.
	 */
	private final String[] args = null;

	private final velsato.system.Accessory accessory = this;

	/**
	 * The name of the accessory part.
	 */
	public final String accessoryName;

	/**
	 * The controlling thread of the accessory part.
	 */
	public final void run() {
		setName(accessory.accessoryName);
		accessory.run(args);
	}

	/**
	 * Constructor of the abstract Accessory class. The derived class has to
	 * call this constructor!
	 * 
	 * @param name
	 *            The name of the accessory part.
	 */
	public Accessory(String name) {
		if (null == name) {
			throw new NullPointerException();
		}
		accessoryName = name;
	}

	/**
	 * The main method of the accessory part.
	 * 
	 * @param args
	 *            The arguments of the run() method.
	 */
	public abstract void run(String[] args);

	/**
	 * Registers an accessory part.
	 * 
	 * @param newAccessory
	 *            The Accessory part of interest.
	 * @throws IOException
	 *             if there is any kind of I/O problem with the registration
	 *             process.
	 */
	public static void register(Accessory newAccessory) throws IOException{
	}

	/**
	 * Unregisters an accessory part that is no longer needed.
	 * 
	 * @param oldAccessory
	 *            The Accessory part of interest.
	 * @throws IOException
	 *             if there is any kind of I/O problem with the unregistration
	 *             process.
	 */
	public static void unregister(Accessory oldAccessory) throws IOException{
	}
}
