/*
 * Loads a properties resource once, when the class initializes, into a shared static Properties
 * and offers string, int and boolean lookups on it. A missing or unreadable resource leaves it
 * empty, so every lookup falls back to its default.
 */
package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class ClassicRomProperties
{
	public static Properties properties;

	static
	{
		loadDefaults();
	}

	private static void loadDefaults()
	{
		properties = new Properties();
		properties.putAll(loadResource("velsato/tools/linker/classic/jcam/Yogi2Rom.properties"));
	}

	private static Properties loadResource(String resource)
	{
		Properties properties = new Properties();
		InputStream inputStream;
		// Uses the system class loader. A null stream returns the empty set, and an IOException
		// during load is ignored, with the stream closed either way.
		if ((inputStream = ClassLoader.getSystemResourceAsStream(resource)) != null)
			try
			{
				try { properties.load(inputStream); } finally { inputStream.close(); }
			}
			catch (IOException exception)
			{ // IOException occurred
			}
		return properties;
	}

	public static String getProperty(String key)
	{
		return properties.getProperty(key, null);
	}

	public static String getPropertyOrDefault(String key, String defaultValue)
	{
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * Returns Integer.MIN_VALUE when nothing is found or the trimmed text is not an int: " 12 "
	 * gives 12, "abc" gives MIN_VALUE.
	 */
	private static int getIntPropertyOrDefault(String key, String defaultValue)
	{
		String propertyValue;
		if ((propertyValue = defaultValue == null ? getProperty(key) : getPropertyOrDefault(key, defaultValue)) == null) return Integer.MIN_VALUE;
		String trimmedPropertyValue = propertyValue.trim();
		try
		{
			return Integer.parseInt(trimmedPropertyValue);
		}
		catch (NumberFormatException exception)
		{ // NumberFormatException occurred
		}
		return Integer.MIN_VALUE;
	}

	public static int getIntProperty(String key)
	{
		return getIntPropertyOrDefault(key, null);
	}

	public static boolean getBooleanPropertyOrDefault(String key, String defaultValue)
	{
		String propertyValue;
		if ((propertyValue = defaultValue == null ? getProperty(key) : getPropertyOrDefault(key, defaultValue)) == null) return false;
		String trimmedPropertyValue = propertyValue.trim();
		// Only "true", in any letter case, gives true; a missing key gives false.
		return new Boolean(trimmedPropertyValue).booleanValue();
	}
}
