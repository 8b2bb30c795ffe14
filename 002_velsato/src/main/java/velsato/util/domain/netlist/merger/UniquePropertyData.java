package velsato.util.domain.netlist.merger;

import velsato.util.component.IfProperty;
import velsato.util.component.ItemInstance;
import velsato.util.datatype.IDataType;
import velsato.util.domain.netlist.Netlist;

/**
 * contains all data to an unique property (property that is the same in all
 * usages of a special type)
 */
public class UniquePropertyData
{
	/**
	 * netlist containing the instance and the property
	 */
	public Netlist m_netlist;
	
	/**
	 * instance containing the property
	 */
	public ItemInstance m_itemInstance;
	
	/**
	 * property to check
	 */
	public IfProperty m_ifProperty;
	
	/**
	 * datatype to check
	 */
	public IDataType m_dataType;
	
	/**
	 * checker flat that is set if the data is inside
	 * the duplicate error list
	 */
	public boolean m_isInErrorList = false;
	
	
	/**
	 * constructor
	 */
	public UniquePropertyData(
		Netlist netlist,
		ItemInstance itemInstance,
		IfProperty ifProperty,
		IDataType dataType)
	{
		// Stores the given references as they are; m_isInErrorList starts false until the entry is
		// put on the duplicate error list.
		m_netlist = netlist;
		m_itemInstance = itemInstance;
		m_ifProperty = ifProperty;
		m_dataType = dataType; 
	}
}
