/*
 * Holds one link between two endpoints, each given as a component ID and a connector ID.
 */
package velsato.util.domain.netlist;

public class Connection
{
	public String m_componentID1;
	public String m_connectorID1;
	public String m_componentID2;
	public String m_connectorID2;
	
	/**
	 * Empty strings rather than null matter because NetlistDataTypeManager calls equals on the
	 * component IDs.
	 */
	public Connection()
	{
		m_componentID1 = "";
		m_connectorID1 = "";
		m_componentID2 = "";
		m_connectorID2 = "";
	}
	
	public Connection(String componentID1, String connectorID1, String componentID2, String connectorID2)
	{
		m_componentID1 = componentID1;
		m_connectorID1 = connectorID1;
		m_componentID2 = componentID2;
		m_connectorID2 = connectorID2;
	}

}
