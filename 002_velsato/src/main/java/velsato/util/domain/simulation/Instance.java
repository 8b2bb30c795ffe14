package velsato.util.domain.simulation;

import java.util.List;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;

/**
 * Java entity instance description structure.
 *
 */
public class Instance {

	/**
	 * The id of the instance.
	 */
	private String m_id;

	/**
	 * The type of the instance.
	 */
	private String m_type;

	/**
	 * The Java class reference of the instance.
	 */
	private String m_class;

	/**
	 * The instance location.
	 */
	private Point m_location;

	/**
	 * The List of supported api classes.
	 */
	private List m_api_classes;

	/**
	 * The instance specific properties.
	 */
	private List m_properties;
	
	/**
	 * Adds an instance specific api class to the instance.
	 * 
	 * @param name The Java class name of the api class.
	 */
	public void addApiClass(String name)
	{
		// The list is created on the first add, so getApiClasses returns null until then and
		// hasApiClasses tests for null, not emptiness. Duplicate names are kept in insertion
		// order.
		if ( m_api_classes == null ) m_api_classes = new Vector();
		m_api_classes.add(name);
	}

	/**
	 * Adds an instance specific property to the instance.
	 * 
	 * @param prop The instance specific property to add.
	 */
	public void addProperty(InstanceProperty prop)
	{
		// Created on the first add like the api list; properties keep their insertion order and
		// duplicates are not filtered.
		if ( m_properties == null ) m_properties = new Vector();
		m_properties.add(prop);
	}

	/**
	 * Returns the instance api classes.
	 * 
	 * @return The instance api classes or null if none is set.
	 */
	public List getApiClasses()
	{
		return m_api_classes;
	}

	/**
	 * Returns the instance Java class reference.
	 * 
	 * @return The instance Java class reference or null if none is set.
	 */
	public String getClassRef()
	{
		return m_class;
	}

	/**
	 * Returns the instance id.
	 * 
	 * @return The instance id or null if none is set.
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * Returns the instance location.
	 */
	public Point getLocation()
	{
		return m_location;
	}

	/**
	 * Returns the instance specific properties.
	 */
	public List getProperties()
	{
		return m_properties;
	}

	/**
	 * Return the instance type identifier.
	 * 
	 * @return The instance type identifier.
	 */
	public String getType()
	{
		return m_type;
	}

	/**
	 * Indicates if any instance specific api classes have been imported.
	 * 
	 * @return True if the consumer has provided api classes.
	 */
	public boolean hasApiClasses()
	{
		// True as soon as one class has been added; the list is never removed once created.
		if (m_api_classes != null) return true;
		else return false;
	}

	/**
	 * Indicates if the instance has a Java class reference.
	 * 
	 * @return True if the instance has a Java class reference.
	 */
	public boolean hasClassRef()
	{
		if (m_class != null) return true;
		else return false;
	}

	/**
	 * Indicates whether the instance has an id assigned.
	 * 
	 * @return True if the instance has an id.
	 */
	public boolean hasId()
	{
		if (m_id != null) return true;
		else return false;
	}

	/**
	 * Indicates whether the instance has assigned a location.
	 * 
	 * @return True if the instance location is set.
	 */
	public boolean hasLocation()
	{
		if (m_location != null) return true;
		else return false;
	}

	/**
	 * Indicates if the instance has any consumer provided
	 * specific properties set.
	 * 
	 * @return True if the consumer has provided specific properties.
	 */
	public boolean hasProperties()
	{
		if (m_properties != null)
			return true;
		else
			return false;
	}

	/**
	 * Indicates whether the instance has a type assigned.
	 * 
	 * @return True if the instance type is set.
	 */
	public boolean hasType()
	{
		if (m_type != null) return true;
		else return false;
	}

	/**
	 * Sets the instance Java class reference.
	 * 
	 * @param classRef The instance Java class reference.
	 */
	public void setClassRef(String classRef)
	{
		m_class = classRef;
	}

	/**
	 * Sets the instance id.
	 * @param id The instance id.
	 */
	public void setId(final String id)
	{
		m_id = id;
	}

	/**
	 * Sets the instance location.
	 * 
	 * @param x Horizontal location of the instance.
	 * @param y Vertikal location of the instance.
	 */
	public void setLocation(int x, int y)
	{
		// Each call stores a new Point rather than changing the current one, so a Point returned
		// earlier by getLocation keeps the old coordinates.
		m_location = new Point(x, y);
	}

	/**
	 * Set the instance type identifier.
	 * 
	 * @param type The instance type identifier.
	 */
	public void setType(final String type)
	{
		m_type = type;
	}

	/**
	 * Create a textual representation for the object.
	 * 
	 * @return The textual description of the object.
	 */
	public String toString()
	{
		// A missing id, type or class prints as null; location, api classes and properties are
		// left out of the text.
		String desc = "Instance ("+m_id+")";
		desc += "\n\ttype: " + m_type + ", class: " + m_class;		
		return desc;
	}
}
