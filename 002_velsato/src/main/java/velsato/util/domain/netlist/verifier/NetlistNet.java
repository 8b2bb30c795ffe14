package velsato.util.domain.netlist.verifier;

import java.util.ArrayList;

/**
 * A net treated as a set of connectors; m_connectors must be set before any method is called.
 */
public class NetlistNet
{
	/**
	 * id of net
	 */
	public String m_netId = "";
	
	/**
	 * name of net
	 */
	public String m_netName = "";
	
	/**
	 * list with all connectors 
	 */
	public ArrayList m_connectors;
		
	
	/**
	 * calculates the connector mappings
	 */
	public void calculateConnectors()
	{
		// Points each connector back to this net; a connector listed in two nets keeps the net set
		// last.
		int length = m_connectors.size();
		for(int i = 0;i<length;i++)
		{
			IConnector con = (IConnector)m_connectors.get(i);
			con.setNetlistNet(this);
		}
	}
	
	
	/**
	 * tests if given net matches to this net
	 */
	public boolean isSameNet(NetlistNet net)
	{
		// Two nets match when they have the same size and each side contains every connector of
		// the other, in any order.
		if(net.m_connectors.size() != m_connectors.size())
		{
			return false;
		}
		
		int length = net.m_connectors.size();
		for(int i = 0;i<length;i++)
		{
			IConnector conn = (IConnector)net.m_connectors.get(i);
			
			if(!m_connectors.contains(conn))
			{
				return false;
			}
		}
		
		length = m_connectors.size();
		for(int i = 0;i<length;i++)
		{
			IConnector conn = (IConnector)m_connectors.get(i);
			
			if(!net.m_connectors.contains(conn))
			{
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * tests if all connectors of the given net are contained in this net
	 */
	public boolean wasSameNet(NetlistNet net)
	{		
		// One-way check: true when the given net is a subset of this one, and always true for an
		// empty given net.
		int length = net.m_connectors.size();
		for(int i = 0;i<length;i++)
		{
			IConnector conn = (IConnector)net.m_connectors.get(i);
		
			if(!m_connectors.contains(conn))
			{
				return false;
			}
		}
		
		return true;
	}
}
