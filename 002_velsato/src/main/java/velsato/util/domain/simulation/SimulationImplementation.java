package velsato.util.domain.simulation;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.Point;

/**
 * Java entity information structure.
 *
 */
public class SimulationImplementation {
	
	/**
	 * The name of the netlist source file.
	 */
	private String m_netlistSource;

	/**
	 * The list of Java entities.
	 */
	private List m_entitylist;

	/**
	 * The optional virtual machine descripton.
	 */
	private VmDescription m_vm;

	/**
	 * The location hashtable of the netlist nodes.
	 */
	private Map m_locations = new Hashtable();
	
	/**
	 * Adds the specified Java entity to the entity list.
	 * The method instanciates the entity list if this has not been done
	 * before.
	 * 
	 * @param entity The Java entity specification to add.
	 */
	public void addJavaEntity(JavaEntity entity)
	{
		if (m_entitylist == null)
		{
			// Created on the first add; entities keep the order in which they were added.
			m_entitylist = new ArrayList();
		}
		m_entitylist.add(entity);
	}

	/**
	 * Adds a location object to the location hashtable of the specified node.
	 * 
	 * @param id The id of the node.
	 * @param x The X coordinate of the node location.
	 * @param y The Y coordinate of the node location.
	 */
	public void addLocation(String id, int x, int y)
	{
		// Hashtable rejects null keys and values, so a null id throws NullPointerException. A
		// repeated id replaces the earlier location.
		m_locations.put(id, new Point(x, y));
	}

	/**
	 * Returns the java entity list.
	 * 
	 * @return The java entity list or null if none is set.
	 */
	public List getJavaEntityList()
	{
		return m_entitylist;
	}

	/**
	 * Return the location object from the hashtable if the specified id is a 
	 * known node identifier.
	 * 
	 * @param id The node identifier to retrieve the location for.
	 * @return The location of the specified node or null if the node id is unknown.
	 */
	public Point getLocation(String id)
	{
		// Null values can never be stored, so the containsKey test gives the same result as get
		// alone. A null id throws NullPointerException from Hashtable.
		if ( m_locations.containsKey(id) ) return (Point)m_locations.get(id);
		else return null;	
	}

	/**
	 * Returns the netlist source file name.
	 * 
	 * @return The netlist source file name or null if none is set.
	 */
	public String getNetlistSource()
	{
		return m_netlistSource;
	}

	/**
	 * Returns the optional vm descrition.
	 * 
	 * @return The vm descriptor.
	 */	
	public VmDescription getVm()
	{
		return m_vm;
	}

	/**
	 * Indicates if any Java entity specification imformation has been imported.
	 * 
	 * @return True if the consumer has provided Java entity specification elemants.
	 */
	public boolean hasJavaEntityList()
	{
		if (m_entitylist != null ) return true;
		else return false;
	}

	/**
	 * Indicates if a source file for the netlist is set.
	 * 
	 * @return True if the source file for the netlist is set.
	 */
	public boolean hasNetlistSource()
	{
		if (m_netlistSource != null ) return true;
		else return false;
	}

	/**
	 * Indicates whether the vm description has been set.
	 * 
	 * @return True if the vm is set.
	 */
	public boolean hasVm()
	{
		if (m_vm != null) return true;
		else return false;
	}

	/**
	 * Sets the name of the source file for the netlist.
	 * 
	 * @param netlistfile The name of the source file for the netlist.
	 */
	public void setNetlistSource(String netlistfile)
	{
		m_netlistSource = netlistfile;
	}
	
	/**
	 * Sets the optional vm description.
	 * 
	 * @param vm The vm descriptor.
	 */
	public void setVm(VmDescription vm)
	{
		m_vm = vm;
	}
}
