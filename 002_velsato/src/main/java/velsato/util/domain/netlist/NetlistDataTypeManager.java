/*
 * Finds the data type of a netlist's input or output item by following the nets it is wired to.
 * getDataType finds the first net with a connection that names the item. getDataTypeByNet then
 * looks at the other components on that net. getConnector resolves their connectors by loading
 * each component, or from the item's stored interface backup. getDataTypeByIfConnector copies the
 * connector ID onto the type it returns. All methods are static and keep no state.
 */
package velsato.util.domain.netlist;

import java.util.Iterator;

import velsato.util.component.Component;
import velsato.util.component.IfConnector;
import velsato.util.component.Interface;
import velsato.util.component.ItemInstance;
import velsato.util.datatype.IDataType;
import velsato.util.project.Project;

public class NetlistDataTypeManager {

	public static IDataType getDataType(Project proj, Netlist netlist, ItemInstance item)
	{
		IDataType datatype = null;
		// Vertices and ordinary components return null at once, since only inputs and outputs get
		// a type from a net.
		if ((!item.isInput()) && (!item.isOutput()))
		{
			return null;
		}
		if (!netlist.hasNetList())
		{
			return null;
		}
		for (Iterator iter = netlist.getNetList().iterator(); iter.hasNext();)
		{
			Net net = (Net) iter.next();
			if (!net.hasConnectionList())
			{
				continue;
			}
			for (Iterator iterConnection = net.getConnectionList().iterator(); iterConnection.hasNext();)
			{
				Connection con = (Connection) iterConnection.next();
				// Only the first net that touches the item is used. The result of that net is
				// returned even when it is null, and later nets are not tried.
				if (con.m_componentID1.equals(item.getInstID()) || con.m_componentID2.equals(item.getInstID()))
				{
					// datatype is determined from the net the item is connected to
					return getDataTypeByNet(proj, netlist, net, item);
				}
			}
		}
		return datatype;
	}

	private static IDataType getDataTypeByNet(Project proj, Netlist p_netlist, Net p_net, ItemInstance p_item)
	{
		// For an input, the first pass looks only for a connector that is an output of another
		// component, so the driving side wins. Outputs skip this pass and go straight to the
		// second loop.
		if (!p_item.isOutput())
		{
			for (Iterator iter = p_net.getConnectionList().iterator(); iter.hasNext();)
			{
				Connection con = (Connection) iter.next();
				// first section: fill ItemInstance c and IfConnector ci
				// search for instance item in current netlist
				ItemInstance c = p_netlist.getItemByID(con.m_componentID1);
				if (c != null)
				{
					// Skips the item itself, vertices, and other netlist inputs or outputs, so
					// only real components can supply a type.
					if (p_item != c && !c.isVertex() && !c.isInput() && !c.isOutput())
					{
						// search for connector ci attached to component
						IfConnector ci = getConnector(proj, c, con.m_connectorID1);
						if (ci != null)
						{
							if (ci.isOutput())
							{
								return getDataTypeByIfConnector(proj, ci);
							}
						}
					}
				}
				// Both ends of each connection are checked, with the first endpoint tried before
				// the second.
				c = p_netlist.getItemByID(con.m_componentID2);
				if (c != null)
				{
					if (p_item != c && !c.isVertex() && !c.isInput() && !c.isOutput())
					{
						IfConnector ci = getConnector(proj, c, con.m_connectorID2);
						if (ci != null)
						{
							if (ci.isOutput())
							{
								return getDataTypeByIfConnector(proj, ci);
							}
						}
					}
				}
			}
		}
		// The fallback pass accepts the first connector found on any eligible component, whatever
		// its direction.
		for (Iterator iter = p_net.getConnectionList().iterator(); iter.hasNext();)
		{
			Connection con = (Connection) iter.next();
			// first section: fill ItemInstance c and IfConnector ci
			// search for instance item in current netlist
			ItemInstance c = p_netlist.getItemByID(con.m_componentID1);
			if (c != null)
			{
				if (p_item != c && !c.isVertex() && !c.isInput() && !c.isOutput())
				{
					// search for connector ci attached to component
					IfConnector ci = getConnector(proj, c, con.m_connectorID1);
					if (ci != null)
					{
						return getDataTypeByIfConnector(proj, ci);
					}
				}
			}
			c = p_netlist.getItemByID(con.m_componentID2);
			if (c != null)
			{
				if (p_item != c && !c.isVertex() && !c.isInput() && !c.isOutput())
				{
					IfConnector ci = getConnector(proj, c, con.m_connectorID2);
					if (ci != null)
					{
						return getDataTypeByIfConnector(proj, ci);
					}
				}
			}
		}
		return null;
	}

	private static IDataType getDataTypeByIfConnector(Project proj, IfConnector connector)
	{
		IDataType tmp = connector.getDataType();
		if (tmp != null)
		{
			// The connector ID is written onto the object that getDataType returned.
			tmp.setID(connector.getId());
		}
		return tmp;
	}

	private static IfConnector getConnector(Project proj, ItemInstance cur, String con)
	{
		try
		{
			// Only an exception leads to the interface backup; a component that loads but has no
			// interface returns null without using it.
			Component comp = Component.load(cur.getSource(), proj, false);
			if (!comp.hasInterface())
			{
				return null;
			}
			Interface iface = comp.getInterface();
			IfConnector connectorInst = iface.getConnectorById(con);
			return connectorInst;
		}
		catch (Exception e)
		{
			// fall back to the interface backup stored with the item
			if (cur.hasInterfaceBackup())
			{
				Interface iface = cur.getInterfaceBackup();
				IfConnector connectorInst = iface.getConnectorById(con);
				return connectorInst;
			}
		}
		return null;
	}
}
