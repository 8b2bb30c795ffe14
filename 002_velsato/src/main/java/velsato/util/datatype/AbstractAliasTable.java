package velsato.util.datatype;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * The two maps are meant to mirror each other, and addAliasInternal always writes both.
 */
public abstract class AbstractAliasTable {

	public Hashtable m_valueToAlias = new Hashtable();
	public Hashtable m_aliasToValue = new Hashtable();

	/** Returns an Alias for selected Value of underlying DataType.
	 * 
	 * @param value One of the valid values of the DataType of 
	 * this primitive
	 * @return Alias that is related to the specified value
	 */
	public String getAliasByValue(Object value) {
		return (String)m_valueToAlias.get(value);
	}
	/** Returns a Value of underlying DataType for selected Alias.
	 * 
	 * @param alias Alias that stands for the desired value
	 * @return Value of underlying DataType
	 */
	public Object getValueByAlias(String alias) {
		return m_aliasToValue.get(alias);
	}
	
	/** (Internal) Adds an Alias and its related Value to the table.
	 * 
	 * @param value Value of DataType
	 * @param alias Alias that stands for the desired value
	 */
	public void addAliasInternal(Object value,String alias) {
		 // Hashtable rejects null keys and values, so a null value or alias throws
		 // NullPointerException. Reusing an alias for a new value drops the old value's reverse
		 // mapping to that alias. A value may have several aliases.
		 Object oldValue = m_aliasToValue.get(alias);
		 if (oldValue != null && alias.equals(m_valueToAlias.get(oldValue))) m_valueToAlias.remove(oldValue);
		 m_valueToAlias.put(value,alias);
		 m_aliasToValue.put(alias,value);
	}
	
	/** (Internal) Adds an whole Alias Table to this Table.
	 * 
	 * @param table A Table which should be added to this table
	 */
	public void addAliasTableInternal(AbstractAliasTable table) {		
		// Both maps of the source are walked, so entries found in only one of its maps are still
		// copied. On conflict, the second pass wins.
		String alias;
		for (Iterator i = table.m_aliasToValue.keySet().iterator();i.hasNext();) {							
			addAliasInternal(
			table.m_aliasToValue.get(alias = (String)i.next()),
			alias);
		}				
		Object value;
		for (Iterator i = table.m_valueToAlias.keySet().iterator();i.hasNext();) {							
			addAliasInternal(
			value = i.next(),
			(String)table.m_valueToAlias.get(value));
		}
	}

	/** 
	 * @return List of Alias
	 */
	public List getAliases() {
		// Returns a snapshot, so changing the list does not change the table.
		return new ArrayList(m_aliasToValue.keySet());
	}
}
