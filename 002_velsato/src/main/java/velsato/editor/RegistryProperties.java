/*
 * Implements IProperties by forwarding calls to a per-instance delegate tree taken from one static
 * set of defaults. The first constructor call loads those defaults from the edition.registry
 * resource through the static class loader, unmarshalling a RegistryProperties from inside a
 * velsato element. The edition constructor then narrows the delegate to that edition's subtree,
 * while the no-argument constructor uses the whole default tree.
 */
package velsato.editor;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import velsato.util.properties.IProperties;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * Registry properties of the edition, delegating to a property tree.
 * 
 */
public final class RegistryProperties
implements IProperties
{
	/** 
	 * The class loader used to pick up the edition.registry resource.
	 */
	public static ClassLoader loader; 
	
	/**
	 * The edition of VelsaTo.
	 */
	public String edition;
	
	/**
	 * Shared by all instances; load first sets it to an empty PropertyTree, so a missing or
	 * unparsable resource leaves every instance delegating to that empty tree.
	 */
	private static IProperties defaults;

	/**
	 * Receives every IProperties call below except toHashMap, which returns null without
	 * consulting it.
	 */
	public IProperties delegate;
	
	/**
	 * New Registry properties for the given edition.
	 */
	public RegistryProperties(String edition)
	{
		if (defaults == null)
			load();
		
		this.delegate = defaults.getProperties(edition, "\\/");
	}

	/** 
	 * Get the default registry properties.
	 */
	public RegistryProperties()
	{
		if (defaults == null)
			load();
		
		this.delegate = (PropertyTree) defaults;
	}

	private void load()
	{
		defaults = new PropertyTree();

		// fall back to the system class loader
		if (loader == null)
		{
			// Assigning the static field keeps this fallback for any later load as well.
			loader = ClassLoader.getSystemClassLoader();
		}

		InputStream is;
		IUnmarshallingContext ctx;
		SettingsUnmarshaller unmarshaller;
		RegistryProperties properties;
		
		is = loader.getResourceAsStream("edition.registry");
		if (is != null)
		{
			// An XMLException from any parsing step skips both assignments below, so the empty
			// tree stays as the defaults.
			try
			{
				unmarshaller = new SettingsUnmarshaller();
				ctx = UnmarshallingContextFactory.create("jibx", is);
				ctx.parsePastStartTag(null, "velsato");
				properties = (RegistryProperties) unmarshaller.unmarshal(null, ctx);
				ctx.parsePastEndTag(null, "velsato");
				
				this.edition = properties.edition;
				// Replaces the empty tree, so the constructor that triggered loading, and every
				// later one, delegates to the unmarshalled properties.
				defaults = properties.delegate;
			}
			catch (XMLException e)
			{
				e.printStackTrace();
			}
			
			// Closed outside the parse block so the stream is released even after an XMLException;
			// a failure to close is ignored.
			try
			{
				is.close();
			}
			catch (IOException e)
			{
				/* ignored */
			}
		}
	}
	
	public final IProperties getProperties(String edition)
	{
		return this.delegate.getProperties(edition);
	}

	public final String get(String name, String defaultValue)
	{
		return this.delegate.get(name, defaultValue);
	}
	
	public final boolean getBoolean(String name, boolean defaultValue)
	{
		return this.delegate.getBoolean(name, defaultValue);
	}

	public final int getInt(String name, int defaultValue)
	{
		return this.delegate.getInt(name, defaultValue);
	}
	
	public final List getList(String name, List defaultValue)
	{
		return this.delegate.getList(name, defaultValue);
	}

	public final void put(String name, String value)
	{
		this.delegate.put(name, value);
	}

	public final void putBoolean(String name, boolean value)
	{
		this.delegate.putBoolean(name, value);
	}

	public final void putInt(String name, int value)
	{
		this.delegate.putInt(name, value);
	}
	
	public final void putList(String name, List value)
	{
		this.delegate.putList(name, value);
	}

	/**
	 * Passes both strings unchanged, the same call the edition constructor makes on the shared
	 * defaults.
	 */
	public final IProperties getProperties(String arg0, String arg1)
	{
		return this.delegate.getProperties(arg0, arg1);
	}

	public final void remove()
	{
		this.delegate.remove();
	}

	public final String[] getChildrenNames()
	{
		return this.delegate.getChildrenNames();
	}

	public final void remove(String arg0)
	{
		this.delegate.remove(arg0);
	}

	public final void clear()
	{
		this.delegate.clear();
	}

	public final boolean containsKey(String arg0)
	{
		return this.delegate.containsKey(arg0);
	}

	public final boolean containsValue(Object arg0)
	{
		return this.delegate.containsValue(arg0);
	}

	public final Collection listValues()
	{
		return this.delegate.listValues();
	}

	public final Collection listKeys()
	{
		return this.delegate.listKeys();
	}

	public final void putAll(IProperties arg0)
	{
		this.delegate.putAll(arg0);
	}

	public final HashMap toHashMap()
	{
		return null;
	}

}
