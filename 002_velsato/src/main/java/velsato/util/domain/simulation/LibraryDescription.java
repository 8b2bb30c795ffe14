package velsato.util.domain.simulation;

/**
 * Identifies a jar library needed for a virtual target.
 *
 * The library description contains the name of the jar file
 * together with an optional location or directory
 * property that can be used to localize the jar.
 */
public class LibraryDescription
{
	// the name of the jar file
	private String name;
	// an optional global qualified location of the library jar file
	private String location;
	// an optional directory that can be used to search for the library
	private String dir;

	/**
	 * Creates a new library description instance.
	 */
	public LibraryDescription()
	{
		// All fields start as null, so every has method reports false until a value is set.
		this.name = null;
		this.location = null;
		this.dir = null;
	}

	/**
	 * Creates a new library description instance.
	 * 
	 * @param name The name of the artifact.
	 */
	public LibraryDescription(String name)
	{
		// Chains to the no-argument constructor first; location and directory stay null.
		this();
		this.name = name;
	}

	/**
	 * Creates a new library description instance.
	 * 
	 * @param name The name of the artifact.
	 * @param location The global location of the artifact.
	 * @param dir A directory where the artifact should be located.
	 */
	public LibraryDescription(String name, String location, String dir)
	{
		// A null location or dir leaves the matching has method false.
		this(name);
		this.location = location;
		this.dir = dir;
	}

	/**
	 * Returns the directory name where to look for the library.
	 * 
	 * @return The directory name where to look for the library. 
	 */
	public String getDirectory()
	{
		return dir;
	}

	/**
	 * Returns the qualified location of the library.
	 * 
	 * @return The qualified location of the library. 
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * Returns the name of the library.
	 * 
	 * @return The name of the library. 
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Checks if a directory for the library is set.
	 * 
	 * @return True if a directory is set or false otherwise.
	 */
	public boolean hasDirectory()
	{
		// Only null counts as unset; an empty directory name still reports true.
		if ( dir != null ) return true;
		else return false;
	}

	/**
	 * Checks if a location for the library is set.
	 * 
	 * @return True if a location is set or false otherwise.
	 */
	public boolean hasLocation()
	{
		if ( location != null ) return true;
		else return false;
	}

	/**
	 * Checks if the name of the library is set.
	 * 
	 * @return True if the name of the library is set.
	 */
	public boolean hasName()
	{
		if ( name != null ) return true;
		else return false;
	}

	/**
	 * Sets a directory name where to look for the library.
	 * 
	 * @param dir A directory name where to look for the library. 
	 */
	public void setDirectory(String dir)
	{
		this.dir = dir;
	}

	/**
	 * Sets a qualified location of the library.
	 * 
	 * @param location A qualified location of the library. 
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Sets the name of the library.
	 * 
	 * @param name The name of the library.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
}
