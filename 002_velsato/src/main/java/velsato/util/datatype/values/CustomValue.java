/*
 * Holds a composite value for a CustomDataType as a flat array of primitive child values. Each
 * child's slot is found with the type's getIndexByID. Child lookup by id returns this value for
 * its own id, a subset built by the type for a nested custom child, or the slot for a primitive
 * child. m_values must be installed through setValuesInternal or direct assignment before
 * listeners are added, before values are checked, cloned or read, and before children are
 * accessed, since all of these use the array.
 */
package velsato.util.datatype.values;

import java.util.ArrayList;
import java.util.List;

import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.DataTypeEvent;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IDataTypeListener;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.DataTypeReadValueException;
import velsato.util.datatype.types.CustomDataType;

public class CustomValue extends AbstractValue {

    /**
     * Slots follow the type's index order; children of nested custom types are addressed with
     * dotted ids such as "parent.child", as mapValuesFrom shows.
     */
    public AbstractPrimitiveValue[] m_values;
    
    public CustomValue(CustomDataType a_dataType) {
        super(a_dataType);
    }
   
    public void setValuesInternal(AbstractPrimitiveValue[] a_values) {
        // The caller's array reference is stored without copying, so later changes to it show
        // through this value.
        m_values = a_values;
    }
 
    public void onDataTypeEvent(DataTypeEvent a_event) throws DataTypeException {
        super.onDataTypeEvent(a_event);
      
        a_event.getType();
    }
    
    public void setDataType(IDataType a_dataType) throws DataTypeException {
        if(a_dataType instanceof CustomDataType) {
            // Only the type reference changes; the existing child values are kept as they are.
            m_dataType = a_dataType;
            fireEvent(2);
        }
        else
            throw new DataTypeException("Not a custom data type: " + ((a_dataType != null) ? a_dataType.getClass() : "null"));
    }
    
    public void addDataTypeListener(IDataTypeListener a_listener) {
        super.addDataTypeListener(a_listener);
        
        // Each listener is also registered on every child, so changes made directly on a child
        // reach the same listener.
        for (AbstractPrimitiveValue value : m_values) 
            value.addDataTypeListener(a_listener);
    }
    
    public void removeDataTypeListener(IDataTypeListener a_listener) {
        super.removeDataTypeListener(a_listener);
        
        for (AbstractPrimitiveValue value : m_values) 
            value.removeDataTypeListener(a_listener);
    }
    
    public AbstractValue getAbstractValue(String a_childId) throws DataTypeException {
        if(a_childId == null)
            return null;
        
        // Ids are resolved in order: the value's own id, then a nested custom child, then a
        // primitive child's slot. Null is returned when nothing matches.
        if(a_childId.equals(m_dataType.getID()))
            return this;
        
        CustomDataType custom = (CustomDataType)m_dataType;
        IDataType child = custom.getChildByID(a_childId);
        if(child != null) { 
            if(child instanceof CustomDataType) {
                // A nested custom child gets a value that the type assembles from this value's
                // slots.
                return custom.getSubset(m_values, a_childId, (CustomDataType)child);
            }
            else {
                // An index of -1 means the type has no slot for the id, which falls through to the
                // null result.
                int index = custom.getIndexByID(a_childId);
                if(index > -1) 
                    return m_values[index];    
            }
        }
        
        return null;
    }
    
    public Object getValue(String a_childId) throws DataTypeException {
        AbstractValue value = getAbstractValue(a_childId);
        if(value == null)
            throw new DataTypeException("No such child: " + a_childId);
        
        // Only primitive children carry a single value; nested custom children throw instead.
        if(value instanceof AbstractPrimitiveValue) {
            return ((AbstractPrimitiveValue)value).getValue();
        }
        
        throw new DataTypeException("Can't get value from the non-primitive child: " + a_childId);
    }
    
    public void setValue(String a_childId, Object a_value) throws DataTypeException {
        CustomDataType custom = (CustomDataType)m_dataType;
        IDataType child = custom.getChildByID(a_childId);
        // Nested custom children cannot take a single value, so they are rejected before the index
        // lookup.
        if(child instanceof CustomDataType) 
            throw new DataTypeException("Could not set value to the non-primitive child: " + a_childId);
        
        int index = custom.getIndexByID(a_childId);
        if(index > -1) 
            m_values[index].setValue(a_value);
        else
            throw new DataTypeException("No such child: " + a_childId);
    }
    
    public void checkValue() throws DataTypeException {
        for (AbstractPrimitiveValue value : m_values) 
            value.checkValue();
    }
    
    /**
     * For each child id of the nested custom type a_customId, the child is looked up in a_src by
     * its plain id and stored at slot "a_customId.childId". For example, a_customId "net" with
     * child "mac" fills the slot for "net.mac". Lookup failures are skipped.
     */
    public void mapValuesFrom(CustomValue a_src, String a_customId) {
        
        CustomDataType thisType = (CustomDataType)getDataType();
        IDataType type = thisType.getChildByID(a_customId);
        
        if(type instanceof CustomDataType) {
            CustomDataType complexType = (CustomDataType)type;
            List<String> children = complexType.getChildrenIDs();
            for (String custChildId : children) {
    
                try {
                  AbstractValue value = a_src.getAbstractValue(custChildId);
                  if(value instanceof AbstractPrimitiveValue) {
                    int index = thisType.getIndexByID(a_customId + "." + custChildId);
                    // The source's child object itself is stored, so this value and a_src share it
                    // afterwards.
                    m_values[index] = (AbstractPrimitiveValue)value;
                  }
                } catch (DataTypeException ex) {
                }
            }
        }
    }
    
    /**
     * Clones the child values; the clone shares the data type with the original.
     *  
     * @see velsato.util.datatype.AbstractValue#clone()
     */
    public CustomValue clone() {
        CustomValue cust = new CustomValue((CustomDataType)m_dataType);
        List<AbstractPrimitiveValue> clonedChildren = new ArrayList<AbstractPrimitiveValue>();
        
        for (AbstractPrimitiveValue child : m_values) 
            clonedChildren.add((AbstractPrimitiveValue)(child.clone()));
        
        // Each child is cloned independently, so changes to the clone's children do not reach the
        // original.
        cust.m_values =	(AbstractPrimitiveValue[]) clonedChildren.toArray(new AbstractPrimitiveValue[clonedChildren.size()]);
        return cust;
    }

	/** 
	 * @throws DataTypeReadValueException 
	 * @see velsato.util.datatype.IDataType#readValueFrom(AbstractValue)
	 */
	public void readValueFrom(AbstractValue a_src) throws DataTypeReadValueException 
	{
		// Children are paired by index, so a_src must be a CustomValue with at least as many
		// children in the same order. Any failure is wrapped, and children read before the failure
		// keep their new values.
		try{
			for ( int i = 0; i < m_values.length ; i++ ){
				m_values[i].readValueFrom(((CustomValue)a_src).m_values[i]);
			}
		}catch(Exception e){
		  throw new DataTypeReadValueException("Value is not a compatible array value!");
		}
	}
}
