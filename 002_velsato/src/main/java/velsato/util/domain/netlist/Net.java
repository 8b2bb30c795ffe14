/*
 * Stores a net's instance ID and name together with a list of Connection objects that is created
 * lazily.
 */
package velsato.util.domain.netlist;

import java.util.ArrayList;
import java.util.List;

public class Net
{
	private String m_instID;
	private String m_instName;
	private ArrayList m_connectionList;
	
	public Net()
	{
	}

	public Net(String instID)
	{
		m_instID = instID;
	}
	
	public Net(String instID, String instName)
	{
		m_instID = instID;
		m_instName = instName;		
	}
	
	public void setInstID(String instID)
	{
		m_instID = instID;
	}
	
	public String getInstID()
	{
		return m_instID;
	}
	
	public void setInstName(String instName)
	{
		m_instName = instName;
	}
	
	public String getInstName()
	{
		return m_instName;
	}
	
	public boolean hasConnectionList()
	{
		if ((m_connectionList != null) && (!m_connectionList.isEmpty())) 
			return true;
		return false;
	}
	
	/**
	 * Returns null until the first connection is added.
	 */
	public List getConnectionList()
	{
		return m_connectionList;
	}
	
	public void addToConnectionList(Connection con)
	{
		// An existing but empty list also fails this check, so it is replaced by a new list.
		if (!hasConnectionList())
		{
			m_connectionList = new ArrayList();
		}
		m_connectionList.add(con);
	}

}
