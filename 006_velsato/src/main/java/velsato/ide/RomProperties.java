package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * ROM properties, loaded from velsato/util/jcam/Yogi2Rom.properties on the
 * system class path.
 */
public final class RomProperties {
	/** Holds the ROM properties */
	public static Properties properties;
	
	static {
		// Loaded once, when the class is initialized.
		loadProperties();
	}
	
	private static void loadProperties() {
		properties = new Properties();
		// Looked up through the system class loader; a missing resource leaves the properties
		// empty without any error.
		final Properties lowLevelDefaults = loadFromResource("velsato/util/jcam/Yogi2Rom.properties");
		properties.putAll(lowLevelDefaults);
	}
	
	private static Properties loadFromResource(final String resource) {
		final Properties properties = new Properties();
		final InputStream propertyStream = ClassLoader.getSystemResourceAsStream(resource);
		if (propertyStream != null) {
			try {
				try { properties.load(propertyStream); } finally { propertyStream.close(); }
			} catch (final IOException e) {
				// Ignored; the properties read so far are returned
			}
		}
		return properties;
	}
	
	/**
	 * Set a ROM property.
	 * 
	 * @param property
	 *            name of property
	 * @param value
	 *            new value to save.
	 */
	public static void setProperty(final String property, final String value) {
		// Changes only the in-memory properties; the resource file stays unchanged.
		properties.put(property, value);
	}
}
