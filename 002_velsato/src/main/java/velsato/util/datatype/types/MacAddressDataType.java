/*
 * Defines a primitive data type whose values are MacAddress objects. Strings are parsed, byte
 * arrays are wrapped and existing MacAddress values are passed through, all into MacAddress
 * instances; toString renders them again. The initial value is built from six zero bytes, only
 * choice restrictions are accepted, and alias tables must be MacAddressAliasTable instances.
 */
package velsato.util.datatype.types;

import velsato.editor.InvalidAddressException;
import velsato.editor.MacAddress;
import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

public class MacAddressDataType extends AbstractPrimitiveDataType {

    /**
     * @see velsato.util.datatype.IDataType#accept(velsato.util.datatype.IDataTypeVisitor)
     */
    public void accept(IDataTypeVisitor a_visitor) 
    {
        a_visitor.visit(this);
    }

    /**
     * @see velsato.util.datatype.AbstractPrimitiveDataType#checkAliasTableType(velsato.util.datatype.AbstractAliasTable)
     */
    public void checkAliasTableType(AbstractAliasTable a_table) throws DataTypeException {
      // Null is rejected along with any table of another class, so a caller never holds a
      // MacAddress type paired with a foreign alias table.
      if (a_table == null || !(a_table instanceof MacAddressAliasTable)) 
          throw new DataTypeException("Not a MacAddress alias table!");
    }

    /**
     * @see velsato.util.datatype.IDataType#checkType(java.lang.Object)
     */
    public void checkType(Object a_value) throws DataTypeException {
      // m_id goes into the message so a failed check names the offending type instance, not just
      // the bad value.
      if (a_value == null || !(a_value instanceof MacAddress))
          throw new DataTypeException("Not a MacAddress: " + m_id + " = " + a_value);
    }


    /**
     * @see velsato.util.datatype.IDataType#convertValue(java.lang.Object)
     */
    public Object convertValue(Object a_value) throws DataTypeException {
  
      // The input class picks the path: a String goes through fromString, a byte array is wrapped,
      // and a MacAddress is returned as the same object. Anything else, including null, falls
      // through to the exception at the end.
      if (a_value instanceof String) {
        return fromString((String)a_value);
      } 
      else if (a_value instanceof byte[]) {
          try {
            return new MacAddress((byte[])a_value);
          }
          catch(InvalidAddressException ee1) {
              // The address exception is wrapped, so callers of convertValue only ever see
              // DataTypeException.
              throw new DataTypeException(ee1);
          }
      }
      else if (a_value instanceof MacAddress) {
        return a_value;
      }
      
      throw new DataTypeException("Not a MacAddress: " + m_id + " = " + a_value);
    }

    /**
     * @see velsato.util.datatype.IDataType#createAliasTableNoAttach()
     */
    public AbstractAliasTable createAliasTableNoAttach() {
      return new MacAddressAliasTable();
    }

    /**
     * @see velsato.util.datatype.IDataType#fromString(java.lang.String)
     */
    public Object fromString(String a_value) throws DataTypeException {
        try {
            return new MacAddress(a_value);
        }
        catch(InvalidAddressException ee1) {
            throw new DataTypeException(ee1);
        }
    }

    /**
     * @see velsato.util.datatype.IDataType#getInitObject()
     */
    public Object getInitObject() {
        try {
            // If the MacAddress constructor rejects this six-byte array, null is returned instead
            // of an exception.
            return new MacAddress(new byte[] {0,0,0,0,0,0});
        }
        catch(InvalidAddressException ee1) {
            return null;
        }
    }

    /**
     * @see velsato.util.datatype.IDataType#initAliasTable()
     */
    public void initAliasTable() {
    }

    /**
     * @see velsato.util.datatype.AbstractPrimitiveDataType#setRestriction(velsato.util.datatype.IRestriction)
     */
    public void setRestriction(IRestriction a_restr) 
      throws UnsupportedRestrictionException 
    {
      // Null also fails the instanceof test, so it is rejected with the same exception rather than
      // clearing the restriction.
      if(!(a_restr instanceof ChoiceRestriction)) {
            throw new UnsupportedRestrictionException("Unsupported restriction: " + a_restr + ", for: " + m_id);
      }
      m_restriction = a_restr;
    }

    /**
     * @see velsato.util.datatype.IDataType#toString(java.lang.Object)
     */
    public String toString(Object a_value) throws DataTypeException {
        // checkType throws for null or a non-MacAddress, so the toString call below always has a
        // MacAddress to work on.
        checkType(a_value);
        return a_value.toString();
    }
    
    /**
     * Any earlier restriction is replaced by a new empty ChoiceRestriction, which the caller fills
     * through the returned reference.
     */
    public ChoiceRestriction createChoiceRestriction() {
        m_restriction = new ChoiceRestriction();
        return (ChoiceRestriction)m_restriction;
    }
    
    public MacAddressDataType() {     
    }
    
    /**
     * The single string serves as both the id and the a_dv argument to init.
     */
    public MacAddressDataType(String a_dv, int a_dim) {
        init(a_dv, a_dv, a_dim);
    }
    
    public MacAddressDataType(String a_id, String a_dv, int a_dim) {
        init(a_id, a_dv, a_dim);        
    }
    

    /* (non-Javadoc)
     * @see velsato.util.datatype.AbstractPrimitiveDataType#getCloneOf(java.lang.Object)
     */
    public Object getCloneOf(Object a_value)
	{
		try
		{
			// Any exception, such as a ClassCastException for a value of another class or a
			// NullPointerException for null, turns into a null result.
			return new MacAddress ( ((MacAddress)a_value).data );
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
