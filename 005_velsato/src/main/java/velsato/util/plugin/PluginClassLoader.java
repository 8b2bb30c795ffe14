package velsato.util.plugin;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;

/**
 * URLClassLoader whose addURL is public, and which ignores null locations and locations that
 * resolve to the same canonical file as one it already holds.
 */
public class PluginClassLoader extends URLClassLoader
{
    /**
     * Constructor with default parent classloader (system classloader)
     */
    public PluginClassLoader()
    {
        // The working directory comes first, ahead of the class path entries added below; addURL
        // drops any entry that resolves to the same directory.
        super(new URL[]{pathToURL(".//")}, ClassLoader.getSystemClassLoader());
        // add local directory and all paths from java.class.path
        String path = System.getProperty("java.class.path");
        // Splits on the platform path separator; StringTokenizer skips empty segments, so "a::b"
        // adds only two entries.
        StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
        while (st.hasMoreTokens()) addURL(pathToURL(st.nextToken()));
    }
    /**
     * Constructor with specific parent classloader.
     * @param parent Parent classloader.
     */
    public PluginClassLoader(ClassLoader parent)
    {
        super(new URL[]{pathToURL(".//")}, parent);
        // add local directory and all paths from java.class.path
        String path = System.getProperty("java.class.path");
        StringTokenizer st = new StringTokenizer(path, File.pathSeparator);
        while (st.hasMoreTokens()) addURL(pathToURL(st.nextToken()));
    }
    /**
     * Constructs ClassLoader for seperate classpath locations.
     */
    public PluginClassLoader(File[] files)
    {
        // The single-argument URLClassLoader constructor delegates to the default parent class
        // loader.
        super(filesToURLs(files));
    }
    /**
     * Constructs ClassLoader for seperate classpath locations.
     */
    public PluginClassLoader(String[] paths)
    {
        super(pathsToURLs(paths));
    }
    /**
     * Constructs ClassLoader from a classpath String.
     */
    public PluginClassLoader(String classpath)
    {
        super(classpathsToURLs(classpath));
    }
    
    /**
     * Entries map one to one; a file that cannot be turned into a URL leaves null in its slot.
     */
    private static URL[] filesToURLs(File[] files)
    {
        URL[] urls = new URL[files.length];
        for (int i = 0; i < urls.length; i++) urls[i] = fileToURL(files[i]);
        return urls;
    }
    private static URL[] pathsToURLs(String[] paths)
    {
        URL[] urls = new URL[paths.length];
        for (int i = 0; i < urls.length; i++) urls[i] = pathToURL(paths[i]);
        return urls;
    }
	private static URL[] classpathsToURLs(String classpath)
	{
		if (classpath != null)
		{
				StringTokenizer st = new StringTokenizer(classpath, File.pathSeparator);
				// countTokens sizes the array before any token is consumed, so each slot gets
				// exactly one token.
				URL[] urls = new URL[st.countTokens()];
				for (int i = 0; i < urls.length; i++)
					urls[i] = pathToURL(st.nextToken());
				return urls;
		}
		// A null class path gives a loader with no locations of its own.
		return new URL[0];
	}
	private static URL fileToURL(File file)
    {
        try
        {
            return file.toURI().toURL();
        }
        catch (MalformedURLException ex)
        {
        }
        return null;
    }

    private static URL pathToURL(String path)
    {
        try
        {
            return new File(path).toURI().toURL();
        }
        catch (MalformedURLException ex)
        {
        }
        return null;
    }

	/**
	 * Also called from the constructors for each class path entry. Null and duplicate locations
	 * are ignored rather than passed to URLClassLoader.
	 */
	public void addURL(URL location)
	{
		if (location == null)
			return;
			
			if (!contains(location))
			{
				super.addURL(location);
			}
	}

    public void addPath(String path)
    {
        addURL(pathToURL(path));
    }
    public void addPath(File path)
    {
        addURL(fileToURL(path));
    }

	public String toString()
	{
		String s = "PluginClassLoader ";
		for(int i = 0; i < getURLs().length; i++)
			s += getURLs()[i] + ";";
		return s;
	}
	
	/**
	 * Check if a class-path location is already contained in the loader.
	 * @param url The url which should be compared with all locations
	 * @return true, if the already exists a location which refers to the same
	 * 	physical directory.
	 */
	public boolean contains(URL url) 
	{
		final URL[] URLs = getURLs();
		try
		{
			// Canonical files make "lib" and "./lib/../lib" count as one location. On IOException
			// the trace is printed and false is returned, so the URL is then added.
			final File source = new File(url.getFile()).getCanonicalFile();
			for(int i = 0; i < URLs.length; i++)
			{
				if (source.equals(new File(URLs[i].getFile()).getCanonicalFile()))
					return true;
			}
			return false;
		}
		catch (java.io.IOException ioe)
		{
			ioe.printStackTrace();
		}
		return false;
	}
}
