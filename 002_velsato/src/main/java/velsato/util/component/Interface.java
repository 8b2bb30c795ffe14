package velsato.util.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The interface object.
 * 
 */
public class Interface 
{
	/**
	 * The default interface element name.
	 */
	public static final String ROOT_ELEMENT_NAME = "interface";

	private List m_connectorList;
	
	/**
	 * Properties are keyed by id, so a later property with the same id replaces the earlier one,
	 * and insertion order is not kept.
	 */
	private HashMap m_propertyList;
	
	private int m_width;
	
	private int m_height;

	/**
	 * Checks wether the object has a connectorlist.
	 * @return true if the interface contains a connectorlist.
	 */
	public boolean hasConnectorList()
	{
		if (m_connectorList != null)
			return true;
		return false;
	}
	
	/**
	 * Gets the connectorlist.
	 * @return the connectorlist.
	 */
	public List getConnectorList()
	{
		return m_connectorList;
	}
	
	/**
	 * Sets the connectorlist.
	 * @param list the connectorlist to be set.
	 */
	public void setConnectorList(List list)
	{
		m_connectorList = list;
	}
	
	/**
	 * Adds a connector to the connector list.
	 * @param connector the connector to be added.
	 */
	public void addToConnectorList(IfConnector connector)
	{
		// The connector list is created on first add.
		if (!hasConnectorList())
			m_connectorList = new ArrayList();
		m_connectorList.add(connector);
	}
	
	/**
	 * Gets the connector with the given ID.
	 * @param id the ID of the connector to get.
	 * @return the connector with the given ID or null, if no connector with the 
	 * ID exists.
	 */
	public IfConnector getConnectorById(String id)
	{
		if (hasConnectorList())
		{
			Iterator it = m_connectorList.iterator();
			while (it.hasNext())
			{
				IfConnector connector = (IfConnector) it.next();
				// Returns the first connector with the id, in list order.
				if (connector.getId().equals(id))
					return connector;
			}
		}
		return null;
	}
	
	/**
	 * Gets wheter the interface has a property list.
	 * @return true if the interface contains a property list.
	 */
	public boolean hasPropertyList()
	{
		if (m_propertyList != null)
			return true;
		return false;
	}
	
	/**
	 * Gets the property list.
	 * @return a copy of the property list.
	 */
	public List getPropertyList()
	{
		// Each call returns a new list, so adding to or removing from it leaves the interface
		// unchanged.
		if (m_propertyList != null)
			return new ArrayList(m_propertyList.values());
		return null;
	}
	
	/**
	 * Sets the property list.
	 * @param list the property list to be set.
	 */
	public void setPropertyList(List list)
	{
		// A non-null list is merged into the existing properties instead of replacing them; only
		// null clears them.
		if (list != null)
		{
			Iterator it = list.iterator();
			while (it.hasNext())
			{
				IfProperty property = (IfProperty) it.next();
				addToPropertyList(property);
			}
		}
		else
		{
			m_propertyList = null;
		}
	}
	
	/**
	 * Adds a property to the property list.
	 * @param property the property to be added.
	 */
	public void addToPropertyList(IfProperty property)
	{
		// The property map is created on first add.
		if (!hasPropertyList())
			m_propertyList = new HashMap();
		m_propertyList.put(property.getId(), property);
	}
	
	/**
	 * Gets the property with the given id.
	 * @param id the id of the property to get.
	 * @return the property with the given id or null, if no property with the given
	 * id exists.
	 */
	public IfProperty getPropertyById(String id)
	{
		if (hasPropertyList())
			return (IfProperty)m_propertyList.get(id);
		return null;
	}
	
	/**
	 * Sets the width.
	 * @param width the width to be set.
	 */
	public void setWidth(int width)
	{
		m_width = width;
	}
	
	/**
	 * Gets the width.
	 * @return the width.
	 */
	public int getWidth()
	{
		return m_width;
	}
	
	/**
	 * Sets the height.
	 * @param height the height to be set.
	 */
	public void setHeight(int height)
	{
		m_height = height;
	}
	
	/**
	 * Gets the height.
	 * @return the height.
	 */
	public int getHeight()
	{
		return m_height;
	}
	
	/**
	 * Checks the compatibility; currently always returns false.
	 * @param interfaceToTest the interface to test the compatibility with.
	 * @return false.
	 */
	public boolean isCompatibleWith(Interface interfaceToTest) {
		return false;
	}

}
