package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;

import velsato.tools.PictureEdit.Plugin;
import velsato.util.plugin.PluginClassLoader;

/**
 * A factory for localization context creation
 * 
 * @see velsato.util.resource.ResourceBundle
 */
public class ResourceBundleFactory
{
	/**
	 * ClassLoader for specific packages (hashed)
	 */
	private static HashMap	m_classLoaders		= new HashMap();
	/**
	 * All resource-bundles which are currently in use (hashed)
	 */
	private static HashMap	m_resourceBundles	= new HashMap();

	/**
	 * Get a localization context for a given class
	 * 
	 * @param c
	 *            The class of the localization context
	 * @return The localization context
	 */
	public static ResourceBundle getResourceBundle(Class c)
	{
		return getResourceBundle(c.getPackage().getName());
	}


	/**
	 * Get a localization context for a given package
	 * 
	 * @param aPkg
	 *            The package containing the localization resources
	 * @return The localization context
	 */
	public static ResourceBundle getResourceBundle(String aPkg)
	{
		// Normalize so "a.b", "a\b" and "a/b" all map to the single cache key "a/b".
		aPkg = normalizePath(aPkg);
		ResourceBundle result;
		if ((result = (ResourceBundle) m_resourceBundles.get(aPkg)) == null)
		{
			result = new ResourceBundle(aPkg, null);
			m_resourceBundles.put(aPkg, result);
			// Only a new bundle looks up a class loader here. It takes the first key in HashMap
			// iteration order that equals or prefixes the path. Bundles already cached keep theirs
			// until setClassLoader updates them.
			Iterator i = m_classLoaders.keySet().iterator();
			while (i.hasNext())
			{
				String key = (String) i.next();
				if (key.equals(aPkg) || aPkg.startsWith(key))
				{
					result.setClassLoader((ClassLoader) m_classLoaders.get(key));
					break;
				}
			}
		}
		return (result);
	}

	/**
	 * Get a localization context for a given plugin
	 * 
	 * @param plugin
	 *            The plugin containing the localization resources
	 * @return The localization context
	 */
	public static ResourceBundle getResourceBundle(Plugin plugin)
	{
		ResourceBundle result;
		// Keyed by plugin name in the same map as package paths. A package path equal to a plugin
		// name would share this entry.
		if ((result = (ResourceBundle) m_resourceBundles.get(plugin.getName())) == null)
		{
			PluginClassLoader pcl = new PluginClassLoader(plugin.getName());
			result = new ResourceBundle("", pcl);
			m_resourceBundles.put(plugin.getName(), result);
		}
		return (result);
	}

	public static void setClassLoader(String pkg, ClassLoader classLoader)
	{
		pkg = normalizePath(pkg);
		m_classLoaders.put(pkg, classLoader);
		// Existing bundles whose key starts with the package are retargeted. Bundles created later
		// pick the loader up in getResourceBundle.
		Iterator i = m_resourceBundles.keySet().iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			if (key.equals(pkg) || key.startsWith(pkg))
			{
				ResourceBundle lc = (ResourceBundle) m_resourceBundles.get(key);
				lc.setClassLoader(classLoader);
			}
		}
	}

	/**
	 * Converts both '.' and '\' to '/', e.g. "a.b\c" becomes "a/b/c".
	 */
	private static String normalizePath(String pkg)
	{
		pkg = pkg.replace('.', '/');
		pkg = pkg.replace('\\', '/');
		return pkg;
	}
}
