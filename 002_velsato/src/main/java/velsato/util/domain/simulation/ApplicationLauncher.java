package velsato.util.domain.simulation;

/**
 * Holds the fully qualified class name of the application launcher.
 *
 */
public class ApplicationLauncher
{
	/**
	 * The fully qualified launcher Java class name 
	 * or null if no launcher is set.
	 */
	private String m_launcherClass;

	/**
	 * Returns the fully qualified launcher Java class name.
	 * 
	 * @return The fully qualified launcher Java class name 
	 * or null if no launcher is set.
	 */
	public String getLauncherClass()
	{
		return m_launcherClass;
	}

	/**
	 * Indicates if an application launcher class name is set.
	 * 
	 * @return True if an application launcher class name is set.
	 */
	public boolean hasLauncherClass()
	{
		// Only null counts as unset; an empty class name still reports true.
		if ( m_launcherClass != null ) return true;
		else return false;
	}

	/**
	 * Sets or changes the fully qualified application launcher Java class name.
	 * 
	 * @param launcherClassName The fully qualified application launcher Java class name.
	 */
	public void setLauncherClassName(String launcherClassName)
	{
		// Passing null clears the launcher, so hasLauncherClass returns false afterwards.
		m_launcherClass = launcherClassName;
	}
}
