/*
 * Provides an IProperties view in which every call except toHashMap is forwarded to a delegate
 * taken from one process-wide registry. The registry is read on first construction from the
 * "edition.registry" resource through classLoader and kept in the static defaults, where later
 * instances reuse it. The constructor that takes a path delegates to the sub-properties found
 * under that path; the no-argument constructor delegates to the whole registry.
 */
package velsato.tools.FontEdit;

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
 *  An <CODE>IProperties</CODE> implementation that delegates to the
 *  properties loaded from the "edition.registry" resource.
 */
public final class EditionProperties implements IProperties
{
    public String edition;

    private static IProperties defaults;
    /**
     * Set this before the first instance is created to choose where edition.registry is looked up;
     * if it is left null, the system class loader is used.
     */
    public static ClassLoader classLoader;
    public IProperties delegate;

    /**
     *  Creates a new EditionProperties object.
     *
     *  @param edition the path of the properties to delegate to.
     */
    public EditionProperties(final String edition)
    {
    	// defaults is static and is assigned at the start of loadEditionRegistry, so only the
    	// first constructor call reads the registry.
    	if (defaults == null)
		{
			loadEditionRegistry();
		}

    	delegate = defaults.getProperties(edition, "\\/");
    }

    /**
     *  Creates a new EditionProperties object.
     */
    public EditionProperties()
    {
    	if (defaults == null)
		{
			loadEditionRegistry();
		}
    	
    	// The cast requires defaults to be a PropertyMap instance.
    	delegate = (PropertyMap)defaults;
    }

    /**
     *  Loads the "edition.registry" resource and initializes this
     *  EditionProperties object.
     */
    private void loadEditionRegistry()
    {
        // Assigned first, so a missing resource or a parse error leaves an empty PropertyMap and
        // no later instance retries the load.
        defaults = new PropertyMap();
        
        if (classLoader == null)
        	classLoader = ClassLoader.getSystemClassLoader();
        
        InputStream resource;
        if ((resource = classLoader.getResourceAsStream("edition.registry")) == null)
        	return;

        try
        {	
        	SettingsUnmarshaller unmarshaller = new SettingsUnmarshaller();
        	IUnmarshallingContext context = UnmarshallingContextFactory.create("jibx", resource);

        	// The registry content must be wrapped in a "velsato" element.
        	context.parsePastStartTag(null, "velsato");

        	// The unmarshaller builds a separate EditionProperties from the XML, and its edition
        	// and delegate are copied out below.
        	EditionProperties handler = (EditionProperties)unmarshaller.unmarshal(null, context);

        	context.parsePastEndTag(null, "velsato");
        	edition = handler.edition;
        	// Replaces the empty map only after parsing and the closing tag both succeed; on an
        	// XMLException the stack trace is printed and defaults stays empty.
        	defaults = handler.delegate;
    	}
    	catch (XMLException e)
    	{
    		e.printStackTrace();
    	}
    	
    	try
    	{
    		// Closed whether or not parsing succeeded; failures on close are ignored.
    		resource.close();
    	}
    	catch (IOException e)
    	{
    	}
    }

    /**
     * Each accessor and mutator from here down forwards unchanged to delegate; with the
     * no-argument constructor, delegate is defaults itself, so writes reach every such instance.
     */
    public final IProperties getProperties(String key)
    {
    	return delegate.getProperties(key);
    }

    public final String get(final String path, final String key)
    {
    	return delegate.get(path, key);
    }

    public final boolean getBoolean(final String key, final boolean def)
    {
    	return delegate.getBoolean(key, def);
    }

    public final int getInt(final String key, final int def)
    {
    	return delegate.getInt(key, def);
    }

    public final List getList(final String key, final List def)
    {
    	return delegate.getList(key, def);
    }

    public final void put(final String key, final String value)
    {
    	delegate.put(key, value);
    }

    public final void putBoolean(final String key, final boolean value)
    {
    	delegate.putBoolean(key, value);
    }

    public final void putInt(final String key, final int value)
    {
    	delegate.putInt(key, value);
    }


    public final void putList(String key, final List value)
    {
    	delegate.putList(key, value);
    }

    public final IProperties getProperties(String key, final String separator)
    {
    	return delegate.getProperties(key, separator);
    }

    public final void remove()
    {
    	delegate.remove();
    }

    public final String[] getChildrenNames()
    {
    	return delegate.getChildrenNames();
    }

    public final void remove(String key)
    {
    	delegate.remove(key);
    }
    
    public final void clear()
    { delegate.clear(); }

    public final boolean containsKey(String key)
    { return delegate.containsKey(key); }

    public final boolean containsValue(Object key)
    { return delegate.containsValue(key); }

    public final Collection listValues()
    { return delegate.listValues(); }

    public final Collection listKeys()
    { return delegate.listKeys(); }

    public final void putAll(IProperties source)
    { delegate.putAll(source); }

    /**
     * Returns null and builds no map from delegate.
     */
    public final HashMap toHashMap()
    {
    	return null;
    }
}
