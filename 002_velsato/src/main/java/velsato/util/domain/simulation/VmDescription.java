package velsato.util.domain.simulation;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual machine description for a simulation: name, required libraries, core library, memory
 * limits and launchers. Every field is optional and stays null until set. Memory values are kept
 * as text and are not parsed or checked here.
 */
public class VmDescription
{
	// the optional name of the virtual machine implementation
	private String m_name;
	// optional library descriptions
	private List m_libraries;
	// the name of the core library
	private String coreLibraryName;
	// optional minimal memory requirements for starting up the virtual machine
	private String m_min_memory;
	// optional maximum memory requirements for the virtual machine
	private String m_max_memory;
	// optional vm launcher descriptor
	private VmLauncher m_vmLauncher;
	// optional application launcher decriptor
	private ApplicationLauncher m_applicationLauncher;

	/**
	 * Adds a description of a library needed for the vm to run
	 * to the vm specification.
	 * 
	 * @param library The library specification to add.
	 */
	public void addLibrary(LibraryDescription library)
	{
		// Created on the first add; libraries keep their insertion order and duplicates are not
		// filtered.
		if ( m_libraries == null ) m_libraries = new ArrayList();
		m_libraries.add(library);
	}
	
	/**
	 * Returns the application launcher descriptor or null if none is set.
	 * 
	 * @return The application launcher.
	 */
	public ApplicationLauncher getApplicationLauncher()
	{
		return m_applicationLauncher;
	}

	/**
	 * Returns the name of the core library.
	 * 
	 * @return The name of the core library.
	 */
	public String getCoreLibraryName()
	{
		return coreLibraryName;
	}

	/**
	 * Returns the list of library descriptors.
	 * 
	 * @return The list of library descriptors.
	 */
	public List getLibraries()
	{
		// Returns the internal list itself, not a copy, so changes made by the caller affect this
		// description. Null until a library has been added.
		return m_libraries;
	}

	/**
	 * Returns the maximum memory required for running the virtual machine.
	 * 
	 * @return The maximum memory required for running the virtual machine or null if none is set.
	 */
	public String getMaxMemory()
	{
		return m_max_memory;
	}

	/**
	 * Returns the minimal memory required for running the virtual machine.
	 * 
	 * @return The minimal memory required for running the virtual machine or null if none is set.
	 */
	public String getMinMemory()
	{
		return m_min_memory;
	}

	/**
	 * Returns the name of the virtual machine implementation.
	 * 
	 * @return The name of the virtual machine implementation or null if none is set.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Returns the vm launcher descriptor or null if none is set.
	 * 
	 * @return The vm launcher.
	 */
	public VmLauncher getVmLauncher()
	{
		return m_vmLauncher;
	}

	/**
	 * Checks if the vm descriptor has application launcher specified.
	 * 
	 * @return True if an application launcher is set.
	 */
	public boolean hasApplicationLauncher()
	{
		if ( m_applicationLauncher != null ) return true;
		else return false;
	}

	/**
	 * Checks if the core library name is set.
	 * 
	 * @return True if the core library name is set.
	 */
	public boolean hasCoreLibraryName()
	{
		// Only null counts as unset; an empty core library name still reports true.
		if ( coreLibraryName != null ) return true;
		else return false;
	}

	/**
	 * Checks if the consumer has added any library specification.
	 * 
	 * @return True if at least one library is specified.
	 */
	public boolean hasLibraries()
	{
		// True after the first addLibrary call; libraries cannot be removed, so it never becomes
		// false again.
		if ( m_libraries != null ) return true;
		else return false;
	}

	/**
	 * Checks if the vm descriptor has maximum memory specification.
	 * 
	 * @return True if the vm has a maximum memory requirement.
	 */
	public boolean hasMaxMemory()
	{
		if ( m_max_memory != null ) return true;
		else return false;
	}

	/**
	 * Checks if the vm descriptor has minimal memory requirement.
	 * 
	 * @return True if the vm has a minimal memory requirement.
	 */
	public boolean hasMinMemory()
	{
		if ( m_min_memory != null ) return true;
		else return false;
	}

	/**
	 * Checks if the vm has a name specification.
	 * 
	 * @return True if the vm has a name.
	 */
	public boolean hasName()
	{
		if ( m_name != null ) return true;
		else return false;
	}

	/**
	 * Checks if the vm descriptor has a vm launcher specified.
	 * 
	 * @return True if a vm launcher is set.
	 */
	public boolean hasVmLauncher()
	{
		if ( m_vmLauncher != null ) return true;
		else return false;
	}

	/**
	 * Sets the name of the core library.
	 * 
     * @param coreLibraryName The name of the core library.
	 */
	public void setCoreLibraryName(String coreLibraryName)
	{
		this.coreLibraryName = coreLibraryName;
	}

	/**
	 * Sets or will change the maximum memory required for running the virtual machine.
	 *  
	 * @param max_memory The maximum memory required for running the virtual machine.
	 */
	public void setMaxMemory(String max_memory)
	{
		// Stored as given; neither the format nor its relation to the minimum memory is checked.
		m_max_memory = max_memory;
	}

	/**
	 * Sets or will change the minimal memory required for running the virtual machine.
	 *  
	 * @param min_memory The minimal memory required for running the virtual machine.
	 */
	public void setMinMemory(String min_memory)
	{
		// Stored as given; neither the format nor its relation to the maximum memory is checked.
		m_min_memory = min_memory;
	}

	/**
	 * Sets the name of the virtual machine implementation.
	 * 
	 * @param name The name of the virtual machine implementation.
	 */
	public void setName(String name)
	{
		m_name = name;
	}
	
	/**
	 * Sets the vm launcher descriptor.
	 * 
	 * @param launcher The vm launcher descriptor.
	 */
	public void setVmLauncher(VmLauncher launcher)
	{
		// Null clears the launcher, so hasVmLauncher returns false afterwards.
		m_vmLauncher = launcher;
	}

	/**
	 * Sets the application launcher descriptor.
	 * 
	 * @param launcher The new application launcher descriptor.
	 */
	public void setApplicationLauncher(ApplicationLauncher launcher)
	{
		// Null clears the launcher, so hasApplicationLauncher returns false afterwards.
		m_applicationLauncher = launcher;
	}
}
