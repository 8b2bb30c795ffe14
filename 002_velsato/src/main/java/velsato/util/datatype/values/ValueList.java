package velsato.util.datatype.values;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.exceptions.DataTypeException;

/**
 * Collection class for a list of values.
 * Actually this class only extends ArrayList by providing some mapping of
 * IDs to the actual AbstractValue objects to use IDs to get the values.
 */
public class ValueList extends ArrayList
{
	private static final long serialVersionUID = 3625213166389941720L;

	/**
	 * Values are looked up by the ID of their data type. Adding a second value with the same ID
	 * replaces the lookup entry, but both values stay in the list.
	 */
	private Hashtable m_idLookUp = new Hashtable();
	
	public void clear()
	{
		// The lookup table is replaced together with the list contents, so it never points at
		// removed values.
		m_idLookUp = new Hashtable();
		super.clear();
	}

	/**
	 * Clones this value list. 
	 */
	public ValueList clone()
	{
		// This is a shallow copy: the new list holds the same value objects, and add() rebuilds
		// the lookup table.
		ValueList newList = new ValueList();
		
		Iterator it = this.iterator();
		while (it.hasNext())
			newList.add(((AbstractValue)it.next()));
		
		return newList;
	}
	
	/**
	 * Adds a new value to the value list and registers it by the ID of its data type.
	 */
	public boolean add(AbstractValue o)
	{
		// Add DataType to look up table
		m_idLookUp.put(o.getDataType().getID(), o);
		
		return super.add(o);
	}
	
	/**
	 * Removes a value from the list by the given datatype ID.
	 */
	public boolean remove(String DataTypeID)
	{
		AbstractValue o;
	
		if ((o = (AbstractValue)m_idLookUp.get(DataTypeID)) != null)
		{
			m_idLookUp.remove(DataTypeID);
			return super.remove(o);
		}
		
		return false;
	}
	
	/**
	 * @return the object with the given id.
	 * @throws DataTypeException
	 */
	public AbstractValue getValueByID(String aID)
		throws DataTypeException
	{
		AbstractValue o;
		String id;
		
		int index;
		
		// Determine the id and if subordinated datatypes are requested too.
		if ((index = aID.indexOf(".")) > -1)
		{
			// The part before the first dot picks the value and the rest is passed on to it. For
			// example, "config[3].test" looks up "config[3]" and passes "test". Without a dot, the
			// whole ID is passed on.
			id = aID.substring(0, index);
			aID = aID.substring(index + 1);
		}
		else
			id = aID;

		// Get the value from the lookup table.
		o = (AbstractValue)m_idLookUp.get(id);

		if (o != null)
			return o.getAbstractValue(aID);
		else
			return null;
	}

	/**
	 * Generic add calls go through the typed add so that every value gets registered. A
	 * non-AbstractValue throws ClassCastException.
	 */
	public boolean add(Object arg0)
	{
		return add((AbstractValue)arg0);
	}
}
