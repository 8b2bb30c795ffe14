package velsato.util.domain.simulation;

/**
 * Generic structure for Java instance specific property description.
 *
 */
public class InstanceProperty {

	/**
	 * The instance specific property identifier.
	 */
	private String m_id;

	/**
	 * The instance specific property key identifier.
	 */
	private String m_key;

	/**
	 * The instance specific property value mapper key.
	 */
	private String m_map;

	/**
	 * The instance specific property value.
	 */
	private String m_value;

	/**
	 * Return the instance specific property identifier.
	 * 
	 * @return The instance specific property identifier.
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * Return the instance specific property key identifier.
	 * 
	 * @return The instance specific property key identifier.
	 */
	public String getKey()
	{
		return m_key;
	}

	/**
     * Return the instance specific property value mapper key.
	 * 
	 * @return The instance specific property value mapper key.
	 */
	public String getMap()
	{
		return m_map;
	}

	/**
	 * Return the instance specific property value.
	 * 
	 * @return The instance specific property value.
	 */
	public String getValue()
	{
		return m_value;
	}

	/**
	 * Indicates if the property has an identifier assigned.
	 * 
	 * @return True if the property has an identifier assigned.
	 */
	public boolean hasId()
	{
		if (m_id != null) return true;
		else return false;
	}

	/**
	 * Indicates if the property has a key identifier assigned.
	 * 
	 * @return True if the property has a key identifier assigned.
	 */
	public boolean hasKey()
	{
		if (m_key != null) return true;
		else return false;
	}

	/**
	 * Indicates if the property has a value mapper key assigned.
	 * 
	 * @return True if the property has a value mapper key assigned.
	 */
	public boolean hasMap()
	{
		if (m_map != null) return true;
		else return false;
	}

	/**
	 * Indicates if the property has a value assigned.
	 * 
	 * @return True if the property has a value assigned.
	 */
	public boolean hasValue()
	{
		// Only null counts as unset; an empty string still counts as a value.
		if (m_value != null) return true;
		else return false;
	}

	/**
	 * Sets the instance specific property identifier.
	 * 
	 * @param id The instance specific property identifier.
	 */
	public void setId(String id)
	{
		// InstanceMapper creates a property only when both id and key attributes are present, and
		// sets both.
		m_id = id;
	}

	/**
	 * Sets the instance specific property key identifier.
	 * 
	 * @param key The instance specific property key identifier.
	 */
	public void setKey(String key)
	{
		m_key = key;
	}

	/**
	 * Sets the instance specific property value mapper
	 * key.
	 *
	 * @param id The instance specific property value mapper key
	 */
	public void setMap(String id)
	{
		// A parsed property carries a map or a value, never both; InstanceMapper prefers the map
		// when the element has both attributes.
		m_map = id;
	}

	/**
	 * Sets the instance specific property value.
	 *
	 * @param value The instance specific property value 
	 */
	public void setValue(String value)
	{
		m_value = value;
	}
}
