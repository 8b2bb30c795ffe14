package velsato.util.domain.simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Holds information of launching a target specific
 * virtual machine.
 *
 * It includes the launcher class name and a List of arguments
 * for the launching process.
 */
public class VmLauncher
{
	// the fully qualified java class name of the launcher
	private String m_launcherClass;
	// optional arguments for the launcher
	private List m_args;

	/**
	 * Adds a new argument for the launching process to the consumer specified list.
	 * 
	 * @param arg The argument to add to the list.
	 */
	public void addArgument(String arg)
	{
		// An ArrayList is created only if no list is set. After setArguments the argument is
		// appended to the caller's Vector.
		if ( m_args == null ) m_args = new ArrayList();
		m_args.add(arg);
	}
	
	/**
	 * Returns the list of user provided arguments for the launcher.
	 * 
	 * @return The list specified arguments.
	 */
	public String[] getArguments()
	{
		// Throws NullPointerException if no argument was ever added or set, so check hasArguments
		// first. Every element must be a String, or the cast below fails.
		String[] args = new String[m_args.size()];
		for (int i = 0; i < args.length; i++)
			args[i] = (String) m_args.get(i);
		
		return args;
	}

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
	 * Indicates if the user specified a specific list of launcher arguments.
	 * 
	 * @return True if the user specified a list of launch arguments.
	 */
	public boolean hasArguments()
	{
		if ( m_args != null ) return true;
		else return false;
	}

	/**
	 * Indicates if a vm launcher class name is set.
	 * 
	 * @return True if a vm launcher class name is set.
	 */
	public boolean hasLauncherClass()
	{
		if ( m_launcherClass != null ) return true;
		else return false;
	}

	/**
	 * Sets or changes the consumer provided arguments vector used as additional arguments for
	 * the launch method.
	 * 
	 * @param args A vector providing user specified arguments for the launcher.
	 */
	public void setArguments(Vector args)
	{
		// Stores the caller's Vector itself, not a copy, so later changes on either side are
		// shared. Null makes hasArguments false again.
		m_args = args;
	}

	/**
	 * Sets or changes the fully qualified vm launcher Java class name.
	 * 
	 * @param launcherClassName The fully qualified vm launcher Java class name.
	 */
	public void setLauncherClassName(String launcherClassName)
	{
		m_launcherClass = launcherClassName;
	}
}
