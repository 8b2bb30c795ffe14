package velsato.tools.PictureEdit;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class resolver. This class contains a set of known module names,
 * and provides class resolution functions for those names.
 * Additionally, the resolver provides methods to search for
 * template classes by name.
 *
 */

public final class ClassResolver implements Serializable
{
	/** Known module names. */
	private final Set names = new TreeSet();
	/** Classes loaded so far, by name. */
	private final Map loadedClasses = new HashMap();
	/**
	 * initLoaders checks this flag so the class loaders are added only once.
	 */
	private boolean initialized = false;
	/** Classloaders used to search for module classes. */
	private transient List classLoaders;
	
	/** Create a new module resolver. */
	public ClassResolver(final ReflectiveClassLoader refClassLoader)
	{
		// The loader list stays empty until initLoaders runs; until then findClass finds only
		// cached classes.
		classLoaders = new ArrayList();
	}
	
	/** Add names known to this resolver.
	*  @param name name of known module
	*/
	public final void addName(final String name) { names.add(name); }
	
	/** Check for known module name. Gives the conditional
	* result of a search for the supplied name in the list
	* of known module names.
	* @return true if the name is a known module name or a loadable class, false if not
	* @param name simple name string to search for
	*/
	public final boolean isKnownClass(final String name)
	{
		// first check simplest interpretation
		if(names.contains(name))
			return true;
		// search for template with specified class name
		if(findClass(name) != null)
			return true;
		else
			return false;
	}
	
	/** Find template class. Used for dynamic loading of modules
	* and non-general-access templates. If a class with the
	* supplied name is available from one of the class loaders,
	* that class is returned, otherwise null.
	*/
	public final Class findClass(final String name)
	{
		Class cls;
		// Only successful lookups are cached, so a name that failed is asked of the loaders again
		// on each call.
		if((cls = (Class) loadedClasses.get(name)) != null)
			return cls;
		
		int i = 0;
		ClassLoader iter;
		// Loaders are tried in insertion order and the first one that knows the name wins.
		// ClassNotFoundException and NoClassDefFoundError only move the search on to the next
		// loader.
		while(i < classLoaders.size())
			try
			{
				// The thread context class loader may be null, so null entries are skipped.
				if((iter = (ClassLoader) classLoaders.get(i++)) == null)
					continue;
			
				if((cls = iter.loadClass(name)) == null)
					continue;
				
				// got something: return it
				loadedClasses.put(name, cls);
				return cls;
			}
			catch(ClassNotFoundException e)
			{
				// nothing - just continue search
			}
			catch(NoClassDefFoundError e)
			{
				// same as above
			}

		return null;
	}
	
	/**
	 * Adds this class's own loader first and the thread context loader second. Repeated calls
	 * change nothing.
	 */
	public final void initLoaders()
	{
		if(!initialized)
		{
			classLoaders.add(getClass().getClassLoader());
			classLoaders.add(Thread.currentThread().getContextClassLoader());
		}
		
		initialized = true;
	}
	
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		classLoaders = new ArrayList();
		if(initialized)
		{
			initialized = false;
			initLoaders();
		}
	}
}
