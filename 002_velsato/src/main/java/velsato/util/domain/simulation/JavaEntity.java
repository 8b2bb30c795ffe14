package velsato.util.domain.simulation;

import java.util.List;
import java.util.Vector;

/**
 * Java domain entity structure.
 *
 */
public class JavaEntity {
	
	/**
	 * The name of the entity.
	 */
	private String m_name;

	/**
	 * The optional connector id of the entity.
	 */
	private String m_connectorId;

	/**
	 * The entity instance specifications.
	 */
	private List m_instanceList;
	
	/**
	 * Adds the specified instance to the entity instance list.
	 * The method instanciates the instance list if this has not been done
	 * before.
	 * 
	 * @param instance The instance specification to add.
	 */
	public void addInstance(Instance instance)
	{
		// The list is created on the first add, so getInstanceList returns null and
		// hasInstanceList false for an entity with no instance elements.
		if (m_instanceList == null)
		{
			m_instanceList = new Vector();
		}
		m_instanceList.add(instance);
	}

	/**
	 * Returns the entity related connector identifier.
	 * 
	 * @return The entity's connector identifier or null if none is specified.
	 */
	public String getConnectorId()
	{
		return m_connectorId;
	}

	/**
	 * Returns the list of instance specifications.
	 * 
	 * @return The instance list or null if none is set.
	 */
	public List getInstanceList()
	{
		return m_instanceList;
	}

	/**
	 * Returns the entity name.
	 * 
	 * @return The entity name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Indicates if the the entitys specifical connector identifier has been
	 * specified.
	 * 
	 * @return True if the consumer has set the connector identifier.
	 */
	public boolean hasConnectorId()
	{
		if (m_connectorId != null) return true;
		else return false;
	}

	/**
	 * Indicates whether the entity has instances assigned.
	 * 
	 * @return True if the instance list is set.
	 */
	public boolean hasInstanceList()
	{
		if ( m_instanceList != null) return true;
		else return false;
	}

	/**
	 * Indicates if that the entity has a name assigned.
	 * 
	 * @return True if the entity has a name assigned.
	 */
	public boolean hasName()
	{
		if (m_name != null )  return true;
		else return false;
	}

	/**
	 * Sets the connector identifier specific to the entity.
	 * 
	 * @param id The connector identifier specific to the entity.
	 */
	public void setConnectorId(String id)
	{
		m_connectorId = id;
	}

	/**
	 * Sets the entities name.
	 * 
	 * @param name The name of the Java entity.
	 */
	public void setName(String name)
	{
		m_name = name;
	}

	/**
	 * Generates a textual representation of the entity.
	 * 
	 * @return A textual representation of the Java entity.
	 */
	public String toString()
	{
		// A missing name prints as null.
		String desc = "JavaEntity ("+m_name+")";
				
		if (m_instanceList != null)
		{
			// The cast holds because addInstance is the only place the field is assigned, and it
			// always creates a Vector.
			Vector instances = (Vector)m_instanceList;
			for (int i =0; i < instances.size(); i++)
			{
				// Each instance contributes its own toString text on a new tab-indented line.
				desc+= "\n\t" + instances.get(i);
			}
		}		
		return desc;
	}
}
