package velsato.util.resource;

import java.util.HashMap;
import java.util.Iterator;

import velsato.tools.PictureEdit.Plugin;
import velsato.util.plugin.PluginClassLoader;

/**
 * Keeps one ImageLoader per normalized package path in static maps shared by all callers. The
 * singleton only exposes the same cache through IImageStreamLoaderFactory.
 */
public class ImageLoaderFactory implements IImageStreamLoaderFactory
{
	private static HashMap	m_imageLoaders	= new HashMap();
	private static HashMap	m_classLoaders	= new HashMap();
	private static ImageLoaderFactory m_singeleton = new ImageLoaderFactory();

	public static ImageLoader getImageLoader(Class aClass)
	{
		return getImageLoader(aClass.getPackage().getName());
	}

	public static void setClassLoader(String pckg, ClassLoader classLoader)
	{
		pckg = pckg.replace('.', '/');
		pckg = pckg.replace('\\', '/');
		m_classLoaders.put(pckg, classLoader);
		Iterator i = m_imageLoaders.keySet().iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			// Loaders already created for this package or any path starting with it switch to the
			// new class loader, unless a longer registered prefix covers them.
			if (pckg.equals(findClassLoaderPath(key)))
			{
				ImageLoader loader = (ImageLoader) m_imageLoaders.get(key);
				loader.setClassLoader(classLoader);
			}
		}
	}

	/**
	 * Get an image loader for a given package
	 * 
	 * @param aPkg
	 *            The package containing the image resources
	 * @return The image loader for the package
	 */
	public static ImageLoader getImageLoader(String aPkg)
	{
		aPkg = aPkg.replace('.', '/');
		aPkg = aPkg.replace('\\', '/');
		ImageLoader result;
		if ((result = (ImageLoader) m_imageLoaders.get(aPkg)) == null)
		{
			result = new ImageLoader(aPkg);
			m_imageLoaders.put(aPkg, result);
			// A new loader takes the class loader of the longest registered key that is equal to
			// or a prefix of its path.
			String key = findClassLoaderPath(aPkg);
			if (key != null)
			{
				result.setClassLoader((ClassLoader) m_classLoaders.get(key));
			}
		}
		return (result);
	}

	private static String findClassLoaderPath(String aPkg)
	{
		String best = null;
		Iterator i = m_classLoaders.keySet().iterator();
		while (i.hasNext())
		{
			String key = (String) i.next();
			if (aPkg.startsWith(key) && (best == null || key.length() > best.length()))
			{
				best = key;
			}
		}
		return (best);
	}

	public static ImageLoader getImageLoader(Plugin plugin)
	{
		ImageLoader result;
		// Plugin loaders are keyed by plugin name in the same map as package paths. They load from
		// "rsc" through a class loader created for that plugin.
		if ((result = (ImageLoader) m_imageLoaders.get(plugin.getName())) == null)
		{
			PluginClassLoader classLoader = new PluginClassLoader(plugin.getName());
			result = new ImageLoader("rsc");
			result.setClassLoader(classLoader);
			m_imageLoaders.put(plugin.getName(), result);
		}
		return (result);
	}

	public IImageStreamLoader getImageStreamLoader(String packageName)
	{
		return getImageLoader(packageName);
	}

	public static IImageStreamLoaderFactory getInstance() {
		return m_singeleton;
	}
}
