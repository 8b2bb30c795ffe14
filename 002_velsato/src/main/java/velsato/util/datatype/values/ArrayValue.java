/*
 * Holds a dynamic Java array of element values for one primitive data type in m_value. Each change
 * builds a new array rather than resizing the old one, and takes the component class from an
 * element it is inserting or copying. Elements are checked with the data type's checkValue before
 * they are stored. The code fires event 1 after a value change and event 2 after a type change.
 * String conversion in both directions tries the value's own alias table first, then the data
 * type's alias table, and then the type's own conversion.
 */
package velsato.util.datatype.values;

import java.lang.reflect.Array;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.DataTypeReadValueException;

/**
 * A dynamic array for primitive data types.
 *
 */

public class ArrayValue extends AbstractPrimitiveValue {

  /**
   * m_value is either null or an array; getLength reports -1 for null so callers can tell "no
   * array" from an empty one.
   */
  public Object m_value;

  public ArrayValue(AbstractPrimitiveDataType a_dataType) {
    super(a_dataType);
  }
  
  /**
   * Elements are joined with ';'. For example, elements 1 and 2 with no aliases give "1;2". An
   * empty array returns null, the same as a non-array argument.
   */
  public String toString(Object a_array) {
    String value = null;

    if (a_array == null || !a_array.getClass().isArray())
      return null;
    int l = Array.getLength(a_array);
    for (int i = 0; i < l; i++) {
      Object o = Array.get(a_array, i);

      String elt = null;
      if(m_aliasTable != null)
        elt = m_aliasTable.getAliasByValue(o);
 
      if(elt == null) { 
        AbstractAliasTable table = ((AbstractPrimitiveDataType)m_dataType).getAliasTable();
        if(table != null) 
          elt = table.getAliasByValue(o);
      }
      
      // A conversion failure is swallowed and leaves elt null, so the element is still counted in
      // the joined string.
      if (elt == null) {
        try {
          elt = ((AbstractPrimitiveDataType)m_dataType).toString(o);
        }
        catch (Exception ex) {
        }
      }

      if (value == null) {
        value = elt;
      }
      else {
        value += ";" + elt;
      }
    }

    return value;
  }

  public void setDataType(IDataType a_dataType) throws DataTypeException {
    if(!(a_dataType instanceof AbstractPrimitiveDataType))
        throw new DataTypeException("Incompatible data type!");
    
    // Each element is carried through its string form into the new type. The new array takes the
    // class of the first non-null converted element, so the new type's fromString must return
    // values of one class. An element whose string is null stays null.
    if (m_value != null && m_value.getClass().isArray()) {
      int l = 0;
      if ((l = Array.getLength(m_value)) > 0) {

        Object first = null;
        Object[] values = new Object[l];

        for (int i = 0; i < l; i++) {
          String alias = null;
          if ((alias = ((AbstractPrimitiveDataType)m_dataType).toString(Array.get(m_value, i))) != null) {
            Object converted = ((AbstractPrimitiveDataType)a_dataType).fromString(alias);
            values[i] = converted;
            if (first == null)
              first = converted;
          }
        }
        // If every element converted to null, an Object array is used.
        Object newArray = Array.newInstance(first == null ? Object.class : first.getClass(), l);
        for (int i = 0; i < l; i++)
          Array.set(newArray, i, values[i]);
        
        m_value = newArray;
        
      }
    }
      
    // The type is replaced only after the loop, because the loop still reads elements through the
    // old type's toString. A fromString failure therefore propagates with both value and type
    // unchanged.
    m_dataType = (AbstractPrimitiveDataType)a_dataType;

    fireEvent(2);
  }

  /**
   * The old reference is restored if validation fails, so a rejected value never stays installed.
   * checkValue may itself replace m_value, for example by widening a scalar to an array.
   */
  public void setValue(Object a_value) throws DataTypeException {
    Object oldValue = m_value; 
    m_value = a_value;
    
    try {
        checkValue();
        fireEvent(1);
    }
    catch(DataTypeException ex) {
        m_value = oldValue;
        throw ex;
    }
  }

  public void checkValue() throws DataTypeException {
    // A single non-array value is spread across the full dimension. For example, dimension 3 and
    // the value 5 give [5, 5, 5] with component class Integer.
    if(m_value != null && !m_value.getClass().isArray()) {
        int dim = ((AbstractPrimitiveDataType)m_dataType).getDimension();
        Object newArray = Array.newInstance(m_value.getClass(), dim);
        for(int i = 0; i < dim; i++) 
            Array.set(newArray, i, m_value);
        m_value = newArray;
    }

    if(m_value != null) {
        // Every element is checked against the type, and the first failure throws before any event
        // fires.
        int l = Array.getLength(m_value);
        for (int i = 0; i < l; i++) {
          Object value = Array.get(m_value, i);
          ((AbstractPrimitiveDataType)m_dataType).checkValue(value);
        }
    }
  }
  
  public Object getValue() {
    return m_value;
  }
  
 
  public Object getValue(int a_index) {
    if (m_value != null) {
      int l = 0;
      if ((l = Array.getLength(m_value)) > a_index) {
        return Array.get(m_value, a_index);
      }
    }
    
    throw new IllegalArgumentException("No such index " + a_index);
  }
  
  /**
   * The element at a_pos is removed by copying the elements before and after it into an array one
   * shorter. The removed element is returned.
   */
  public Object remove(int a_pos) {
    if (m_value != null) {
      int l = 0;
      Object old = null;
      if ((l = Array.getLength(m_value)) > a_pos) {
        old = Array.get(m_value, a_pos);
      	// The component class comes from the removed element, or Object if that element is null.
      	Object newArray = Array.newInstance((old == null ? Object.class : old.getClass()), l - 1);
        
        for (int i = 0; i < a_pos; i++) {
          Array.set(newArray, i, Array.get(m_value, i));
        }
        
        for (int i = a_pos + 1; i < l; i++) {
          Array.set(newArray, i - 1, Array.get(m_value, i));
        }
        
        m_value = newArray;
      
        // Listener errors are ignored here because the removal has already been committed to
        // m_value.
        try{
          fireEvent(1);
        } catch ( DataTypeException ex ){
        }
        return old;
      }
    }
    
    throw new IllegalArgumentException("No such index " + a_pos);
  }
  

  /**
   * a_value is validated before a null is replaced by the type's default. If that default is an
   * array, its first element is used, or null when the array is empty.
   */
  public int insert(int a_pos, Object a_value) throws DataTypeException {
    // With no array yet, a one-element array is created and a_pos is ignored; the return value is
    // always 0 in this case.
    if (m_value == null) {
        ((AbstractPrimitiveDataType)m_dataType).checkValue(a_value);
        
        if(a_value == null) {
            a_value = m_dataType.getDefaultValue();
            if(a_value != null && a_value.getClass().isArray()) {
                if(Array.getLength(a_value) > 0)  
                    a_value = Array.get(a_value, 0);
                else
                    a_value = null;    
            }
        }
        
        Object newArray = Array.newInstance(a_value == null ? Object.class : a_value.getClass(), 1);
        Array.set(newArray, 0, a_value);
        m_value = newArray;
        fireEvent(1);
        return 0;
    }

    int l = Array.getLength(m_value);
    // Any position outside the array appends. For example, with length 3 the positions -1 and 7
    // both become 3, and the returned index reports the real position.
    if(a_pos < 0 || a_pos >= l)
        a_pos = l;
    
    ((AbstractPrimitiveDataType)m_dataType).checkValue(a_value);
    
    if(a_value == null) {
        a_value = m_dataType.getDefaultValue();
        if(a_value != null && a_value.getClass().isArray()) {
            if(Array.getLength(a_value) > 0)  
                a_value = Array.get(a_value, 0);
            else
                a_value = null;    
        }
    }
    // The component class follows the inserted value, falling back to Object when it is null.
    Object newArray = Array.newInstance((a_value == null ? Object.class : a_value.getClass()), l + 1);

    for (int i = 0; i < a_pos; i++) {
      Array.set(newArray, i, Array.get(m_value, i));
    }
    
    Array.set(newArray, a_pos, a_value);
    
    for (int i = a_pos; i < l; i++) {
      // Elements from a_pos onward move up one slot to make room for the new element.
      Array.set(newArray, i + 1, Array.get(m_value, i));
    }
    
    m_value = newArray;
    fireEvent(1);
    
    return a_pos;
  }

  /**
   * One element is replaced by rebuilding the whole array with the new value's class. A null value
   * becomes the type's default, as returned.
   */
  public void setValue(int a_index, Object a_value) throws DataTypeException {
      int l = 0;
      if (m_value == null || (l = Array.getLength(m_value)) <= a_index) 
        throw new IllegalArgumentException("No such index " + a_index);
      
      ((AbstractPrimitiveDataType)m_dataType).checkValue(a_value);
      
      if(a_value == null) 
          a_value = m_dataType.getDefaultValue();
      
      Object newArray = Array.newInstance((a_value == null ? Object.class : a_value.getClass()), l);

      for (int i = 0; i < a_index; i++) {
        Array.set(newArray, i, Array.get(m_value, i));
      }
      
      Array.set(newArray, a_index, a_value);
      
      for (int i = a_index + 1; i < l; i++) {
        Array.set(newArray, i, Array.get(m_value, i));
      }
      
      m_value = newArray;
      fireEvent(1);
  }
  
  public int getLength() {
    int l = -1;
    if (m_value != null) {
      l = Array.getLength(m_value);
    }
    return l;
  }

  /**
   * @see velsato.util.datatype.AbstractPrimitiveValue#getAbstractValue(java.lang.String)
   */
  public AbstractValue getAbstractValue(String a_childId) throws DataTypeException {
      // An array has no addressable children, so every id resolves to the value itself.
      return this;
  }

  /**
   * Elements are copied through the type's getCloneOf. The component class is taken from the first
   * element, or from the default value when the first element is null or the array is empty.
   */
  public ArrayValue clone() {
    ArrayValue cps = new ArrayValue((AbstractPrimitiveDataType)m_dataType);
    if (m_value != null) {
      int l = Array.getLength(m_value);
      Object first = (l > 0) ? Array.get(m_value, 0) : null;
      if(first == null) {
          try {
            first = m_dataType.getDefaultValue();
          }
          catch(DataTypeException dte) {}
      }
      
      Object newArray = Array.newInstance(first == null ? Object.class : first.getClass(), l);
      for (int i = 0; i < l; i++) {
        Array.set(newArray, i, m_dataType.getCloneOf(Array.get(m_value, i)));
      }
      cps.m_value = newArray;
    }

    return cps;
  }

  /**
   * Each string is resolved through the alias tables and then through the type's fromString. If
   * parsing throws, the type's default value is used.
   */
  public void fromString(String[] a_value) throws DataTypeException {

    if (a_value == null) {
      setValue(null);
      return;
    }
    
    Object newArray = null;
    for (int i = 0; i < a_value.length; i++) {
      Object element = null;
      if(m_aliasTable != null) 
        element = m_aliasTable.getValueByAlias(a_value[i]);
      
      if(element == null) { 
        AbstractAliasTable table = ((AbstractPrimitiveDataType)m_dataType).getAliasTable();
        if(table != null) 
          element = table.getValueByAlias(a_value[i]);
      }
      
      if(element == null) {
        try {
          element = ((AbstractPrimitiveDataType)m_dataType).fromString(a_value[i]);
        }
        catch(Exception ex) {
          element = m_dataType.getDefaultValue();
        }
      }

      // The array is created at the first non-null element, so any null elements before it stay
      // null. If every element is null, setValue receives null.
      if (element != null && newArray == null) {
        newArray = Array.newInstance(element.getClass(), a_value.length);
      }

      if (newArray != null)
        Array.set(newArray, i, element);
    }

    // setValue performs validation and restores the previous array if it fails.
    setValue(newArray);
  }

  /**
   * @see velsato.util.datatype.AbstractValue#readValueFrom(velsato.util.datatype.AbstractValue)
   */
  public void readValueFrom(AbstractValue a_src) throws DataTypeReadValueException {
    // Elements are copied in place into the existing array, with the length taken from this array.
    // a_src must be an ArrayValue at least as long. Any failure, including a null m_value, becomes
    // DataTypeReadValueException, and elements copied before the failure stay. No event is fired.
    try{
   		int l = Array.getLength(m_value);
		for (int i = 0; i < l; i++) {
		  Array.set(m_value, i, Array.get(((ArrayValue)a_src).getValue(), i));
		}
    }catch(Exception e){
        throw new DataTypeReadValueException("Value is not a compatible array value!");
    }
  }
}
