package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

public final class IdeProperties implements IProperties {
	public String editionName;

	public IProperties properties;

	/**
	 * Shared by all instances. It is filled on the first construction and replaced by the
	 * registry's properties when the registry parses.
	 */
	private static IProperties defaults;
	
	/**
	 * May be set before the first construction. Otherwise the system class loader is used.
	 */
	public static ClassLoader classLoader;

	/**
	 * Scopes this instance to the sub-properties at name, with backslash and slash passed as
	 * separators.
	 */
	public IdeProperties(String name) {
		if (defaults == null) loadRegistry();
		properties = defaults.getProperties(name, "\\/");
	}

	public IdeProperties() {
		if (defaults == null) loadRegistry();
		properties = defaults;
	}

	/**
	 * Without edition.registry, defaults stays a fresh DefaultProperties. On an XMLException the
	 * stack trace is printed and defaults keeps that fresh object.
	 */
	private void loadRegistry() {
		defaults = new DefaultProperties();

		if (classLoader == null) classLoader = ClassLoader.getSystemClassLoader();

		InputStream file;
		if ((file = classLoader.getResourceAsStream("edition.registry")) == null)
			return;

		try {
			SettingsUnmarshaller settings = new SettingsUnmarshaller();
			String jibxBinding = "jibx";
			IUnmarshallingContext ctx = UnmarshallingContextFactory.create(
					jibxBinding, file);
			// The settings must be wrapped in a velsato element and are read between its start
			// and end tags.
			ctx.parsePastStartTag(null, "velsato");
			IdeProperties loadedSettings = (IdeProperties) settings
					.unmarshal(null, ctx);
			ctx.parsePastEndTag(null, "velsato");
			// Only the instance that triggers loading gets editionName. Later instances skip
			// loadRegistry and keep null.
			editionName = loadedSettings.editionName;
			defaults = loadedSettings.properties;
		} catch (XMLException e) {
			e.printStackTrace();
		}

		// Runs after parsing whether or not an XMLException occurred. Close errors are ignored.
		try {
			file.close();
		} catch (IOException e) { }
	}

	/**
	 * Every accessor below delegates to the properties chosen at construction.
	 */
	public final IProperties getProperties(String name) {
		return properties.getProperties(name);
	}

	public final String get(String name, String def) {
		return (properties.get(name, def));
	}

	public final boolean getBoolean(String name, boolean def) {
		return (properties.getBoolean(name, def));
	}

	public final int getInt(String name, int def) {
		return (properties.getInt(name, def));
	}

	public final List getList(String key, List def) {
		return properties.getList(key, def);
	}

	public final void put(String name, String value) {
		properties.put(name, value);
	}

	public final void putBoolean(String name, boolean value) {
		properties.putBoolean(name, value);
	}

	public final void putInt(String name, int value) {
		properties.putInt(name, value);
	}


	public final void putList(String key, List value) {
		properties.putList(key, value);
	}



	public final IProperties getProperties(String path, String seperator) {
		return properties.getProperties(path, seperator);
	}

	public final void remove() {
		properties.remove();
	}

	public final String[] getChildrenNames() {
		return properties.getChildrenNames();
	}

	public final void remove(String key) {
		properties.remove(key);
	}

	public final void clear() {
		properties.clear();
	}

	public final boolean containsKey(String key) {
		return properties.containsKey(key);
	}

	public final boolean containsValue(Object value) {
		return properties.containsValue(value);
	}

	public final Collection listValues() {
		return properties.listValues();
	}

	public final Collection listKeys() {
		return properties.listKeys();
	}

	public final void putAll(IProperties props) {
		properties.putAll(props);
	}

	public final HashMap toHashMap() {
		return null;
	}

}
