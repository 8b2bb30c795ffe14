package velsato.util.datatype.values;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IExtendedDataTypeVisitor;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.DataTypeReadValueException;

/**
 * Represents a group of values that share the same data type. 
 * Usually the group value is used to share configuration settings or e.g. the semantics of a channel.
 */
public class GroupValue
	extends AbstractPrimitiveValue
{
	/**
	 * List of values in this group in form of {@link AbstractPrimitiveValue} objects.
	 */
	public List m_values;
	
	/**
	 * While false, events from the elements are not forwarded. The group turns this off while it
	 * updates all elements, so listeners get one group event instead of one per element.
	 */
	private boolean m_canFireEvent = true;

	/**
	 * Creates a new group value for the given values. The data type of this group value is taken from the first object in the value list. 
	 * Therefore it is necessary that all values in the given list share the same data type.
	 * @param values - List of values that shall be stored in this group.
	 */
	public GroupValue(List values)
	{
		// Set the data type to the first values dataType. The dataType of all values must equal.
		super((AbstractPrimitiveDataType)((AbstractPrimitiveValue)values.get(0)).getDataType());
		
		// The given list is kept, not copied, so later changes to it show up in this group. An
		// empty list already fails at get(0) in the super call.
		m_values = values;
		
		// Initialize the values.
		Iterator it = m_values.iterator();
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
						
			// Each element forwards its event type as a group event. This is skipped while
			// m_canFireEvent is false.
			pv.addDataTypeListener(
			new IDataTypeListener()
			{
				public final void onDataTypeEvent(DataTypeEvent e)
					throws DataTypeException
				{
					if (m_canFireEvent)
						fireEvent(e.getType());						
				}
			}
			);
		}
	}
	
	/**
	 * Sets the data type of this group value. Therefore the data type of all values is set by the new data type.
	 * @param dataType - New tata type for all values in this group.
	 * @throws DataTypeException is thrown when the data type could not be changed.
	 */
	public void setDataType(IDataType dataType)
		throws DataTypeException
	{
		if (!(dataType instanceof AbstractPrimitiveDataType))
			throw new DataTypeException("Incompatible data type!");
		
		// Element events are muted here and turned back on before the single data type event
		// below.
		m_canFireEvent = false;
		try
		{
			Iterator it = m_values.iterator();
			while (it.hasNext())
			{
				AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
				pv.setDataType(dataType);			
			}
		}
		finally
		{
			m_canFireEvent = true;
		}
		
		// The group's own type is replaced only after every element has taken the new type.
		m_dataType = (AbstractPrimitiveDataType) dataType;
		
		// Data type changed event.
		fireEvent(2);
	}
	
	/**
	 * Sets the value of all elements that are hold by this group value. 
	 * @param value - New value for all elements in this group.
	 */
	public void setValue(Object value)
		throws DataTypeException
	{
		((AbstractPrimitiveDataType)m_dataType).checkValue(value);
		
		// The value was already checked against the group type above, so a rejected value throws
		// before any element changes.
		m_canFireEvent = false;
		Iterator it = m_values.iterator();
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
			pv.setValue(value);			
		}
		m_canFireEvent = true;
		
		// Value changed event.
		fireEvent(1);
	}
	
	/**
	 * Checks if this value is a valid one.
	 */
	public void checkValue()
		throws DataTypeException
	{
		Iterator it = m_values.iterator();
		AbstractPrimitiveDataType myType = (AbstractPrimitiveDataType) m_dataType; 
		
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
			myType.checkValue(pv.getValue());
		}
	}
	
	/**
	 * Checks whether all group value elements have the same value.
	 * @return true if all elements are equal, otherwise false.
	 */
	public boolean isHomogeneous()
	{
		// Every element is compared with the first one, and null matches only null. An empty list
		// fails here.
		Object oldValue = ((AbstractPrimitiveValue)m_values.get(0)).getValue();
		
		Iterator it = m_values.iterator();
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
			
			if (oldValue == null)
			{
				if (pv.getValue() != null)
					return false;
			}
			else
			if ((pv.getValue() == null) ||
				(!pv.getValue().equals(oldValue)))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Returns a list of the distinct values that are contained in this group. 
	 * @return a list of all distinct contained values.
	 */
	public List getUniqueValues()
	{
		List uniques = new ArrayList();
		
		Iterator it = m_values.iterator();
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
			
			// contains() compares with equals, so a null value appears at most once. Values keep
			// the order in which they first occur.
			if (!uniques.contains(pv.getValue()))
				uniques.add(pv.getValue());
		}
		
		return uniques;
	}
	
	/**
	 * Returns the value of the first element in this group.
	 */
	public Object getValue()
	{
		return ((AbstractPrimitiveValue)m_values.get(0)).getValue();
	}
	
	public void accept(IDataTypeVisitor visitor)
	{
		// A homogeneous group is visited like a single value of its data type. A mixed group is
		// passed to the visitor as a group.
		if (isHomogeneous())
		{
			((AbstractPrimitiveDataType)m_dataType).accept(visitor);
			if (visitor instanceof IExtendedDataTypeVisitor)
				 ((IExtendedDataTypeVisitor)visitor).getEditor().setDataTypeValue(this);
		}
		else
			visitor.visit(this);
	}

	/**
	 * A group value always returns itself.
	 * @param aID - Something like "config[3].test[5].multiValue".
	 * @return always itself (this).
	 */
	public AbstractValue getAbstractValue(String aID)
		throws DataTypeException
	{
		return this;
	}
	
	/**
	 * Creates a clone of this group value.
	 */
	public GroupValue clone()
	{
		// Each element is cloned and a new group is built from the clones, so the listeners are
		// attached to the clones and not to the originals.
		List cloneList = new ArrayList();
		
		Iterator it = m_values.iterator();
		while (it.hasNext())
		{
			AbstractPrimitiveValue pv = (AbstractPrimitiveValue) it.next();
			
			cloneList.add((AbstractPrimitiveValue)pv.clone());
		}
		
		return new GroupValue(cloneList);
	}

	/**
	 * Reads the value from a another group value. All elements of this group value will be updated with
	 * the elements of the given group value. If the given value could not be read from, then an exception
	 * is throw.
	 */
	public void readValueFrom(AbstractValue value)
		throws DataTypeReadValueException
	{
		// Elements are matched by index. A value that is not a group, or a source list that is
		// shorter, ends up here. Elements before the failing index have already been updated.
		try
		{
			// Set the values of all elements in this list.
			for (int i = 0; i < m_values.size(); i++)
			{
				((AbstractPrimitiveValue)m_values.get(i)).readValueFrom((AbstractValue)((GroupValue)value).m_values.get(i));
			}
		}
		catch (Exception e)
		{
			throw new DataTypeReadValueException("Value is not a compatible group value!");
		}
	}
}
