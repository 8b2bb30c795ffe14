package velsato.util.component;

import java.util.Hashtable;

import velsato.util.datatype.DataTypeDescriptor;
import velsato.util.datatype.IDataType;

/**
 * An interface property.
 * 
 */
public class IfProperty {

	// the id of the property
	private String m_id;
	
	// the name of the property
	private String m_name;
	
	// the unique key
	private String m_uniqueKey;
	
	private DataTypeDescriptor m_dataTypeDescriptor;
	
	// the mapstring
	private String m_map;
	
	/**
	 * Set to true by ComponentMapper when this property takes the place of a mapped property.
	 */
	private boolean m_wasMapped;
	
	/**
	 * Gets the id.
	 * @return the id.
	 */
	public String getId()
	{
		return m_id;
	}
	
	/**
	 * Sets the id.
	 * @param id the id to be set.
	 */
	public void setId(String id)
	{
		m_id = id;
	}
	
	/**
	 * Gets the name.
	 * @return the name.
	 */
	public String getName()
	{
		return m_name;
	}
	
	/**
	 * Sets the name.
	 * @param name the name to be set.
	 */
	public void setName(String name)
	{
		m_name = name;
	}

	public void setDataTypeDescriptor(DataTypeDescriptor dataTypeDescriptor)
	{
		m_dataTypeDescriptor = dataTypeDescriptor;
	}

	/**
	 * Unlike IfConnector, this stamps this property's current name and id onto the returned data
	 * type.
	 */
	public IDataType getDataType()
	{
		if (m_dataTypeDescriptor == null)
			return null;
		IDataType dataType = m_dataTypeDescriptor.getDataType(null);
		if (dataType != null) {
			dataType.setName(m_name);
			dataType.setID(m_id);
		}
		return dataType;
	}
	
	public IDataType getDataType(Hashtable parameters)
	{
		if (m_dataTypeDescriptor == null)
			return null;
		IDataType dataType = m_dataTypeDescriptor.getDataType(parameters);
		if (dataType != null) {
			dataType.setName(m_name);
			dataType.setID(m_id);
		}
		return dataType;
	}
	
	public String getDataTypeSource()
	{
		if (m_dataTypeDescriptor == null)
			return null;
		return m_dataTypeDescriptor.getDataTypeSource();
	}
	
	/**
	 * Gets the mapstring.
	 * @return the mapstring.
	 */
	public String getMap()
	{
		return m_map;
	}
	
	/**
	 * Sets the mapstring.
	 * @param map the mapstring to be set.
	 */
	public void setMap(String map)
	{
		m_map = map;
	}
	
	/**
	 * Gets the flag, that the mapped property was used.
	 * @return the used flag
	 */
	public boolean wasMapped() {
		return m_wasMapped;
	}
	
	/**
	 * Sets the flag, that the mapped property was used.
	 * @param status the used flag.
	 */
	public void setWasMapped(boolean status) {
		m_wasMapped = status;
	}

	/**
	 * Sets a unique key
	 * @param uniqueKey to set
	 */
	public void setUniqueKey(String uniqueKey) {
		this.m_uniqueKey = uniqueKey;
	}

	/**
	 * @return the uniqueKey
	 */
	public String getUniqueKey() {
		return m_uniqueKey;
	}
	
	/**
	 * True for any non-null unique key.
	 */
	public boolean isUnique() {
		if(m_uniqueKey != null)
			return true;
		else
			return false;
	}
	
}
