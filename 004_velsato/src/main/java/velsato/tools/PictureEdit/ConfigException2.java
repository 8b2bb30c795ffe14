package velsato.tools.PictureEdit;

/**
 * Checked exception for configuration errors.
 */

public class ConfigException2 extends Exception {
	/**
	 * A fixed serial version keeps the serialized form independent of computed defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new configuration exception.
	 */

	public ConfigException2(String msg) {
		super(msg);
	}

	public ConfigException2() {
		super();
	}
}
