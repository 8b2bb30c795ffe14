/*
 * Describes plain string values: null and any String pass the type check, text is resolved through
 * an optional alias table, and values render as themselves. Choice and pattern restrictions are
 * both supported. Each create method installs a new restriction in place of the previous one.
 * There is no initial object, so getInitObject yields null.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.PatternRestriction;

public class StringDataType extends AbstractPrimitiveDataType {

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
      // A null table is rejected explicitly, as is any table that is not a StringAliasTable.
      if (a_table == null || !(a_table instanceof StringAliasTable)) 
          throw new DataTypeException("Not a string alias table!");
    }

    /**
     * @see velsato.util.datatype.IDataType#checkType(java.lang.Object)
     */
    public void checkType(Object a_value) throws DataTypeException {
      // Null counts as a valid string value here, so toString(null) returns null without throwing.
      if (a_value == null) 
          return;
        
      if (!(a_value instanceof String))
          throw new DataTypeException("Not a string: " + m_id + " = " + a_value);
    }

    /**
     * @see velsato.util.datatype.IDataType#convertValue(java.lang.Object)
     */
    public Object convertValue(Object a_value) throws DataTypeException {
      // No conversion is done; the argument is only cast to String.
      return (String)a_value;
    }

    /**
     * @see velsato.util.datatype.IDataType#createAliasTableNoAttach()
     */
    public AbstractAliasTable createAliasTableNoAttach() {
      return new StringAliasTable();
    }

    /**
     * @see velsato.util.datatype.IDataType#fromString(java.lang.String)
     */
    public Object fromString(String a_value) throws DataTypeException {
      // With an alias table present, a matching alias is replaced by the text of its value and any
      // other input is returned unchanged. For example, if alias on maps to 1, fromString("on")
      // gives "1" and fromString("x") gives "x".
      if (m_aliasTable != null) {
        Object value = m_aliasTable.getValueByAlias(a_value);
        return (value != null ? value.toString() : a_value);
      }
      
      return a_value;
    }

    /**
     * @see velsato.util.datatype.IDataType#getInitObject()
     */
    public Object getInitObject() {
        return null;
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
      // Null, ChoiceRestriction and PatternRestriction are accepted, and passing null clears the
      // current restriction.
      if(a_restr != null && !(a_restr instanceof ChoiceRestriction)) {
        if(!(a_restr instanceof PatternRestriction)) 
            throw new UnsupportedRestrictionException("Unsupported restriction: " + a_restr + ", for: " + m_id);
      }
      
      m_restriction = a_restr;
    }

    /**
     * @see velsato.util.datatype.IDataType#toString(java.lang.Object)
     */
    public String toString(Object a_value) throws DataTypeException {
        checkType(a_value);
        return (String)a_value;
    }
    
    /**
     * Overwrites any restriction already set, including a choice restriction, and returns the new
     * pattern restriction for configuration.
     */
    public PatternRestriction createPatternRestriction() {
        m_restriction = new PatternRestriction();
        return (PatternRestriction)m_restriction;
    }

    
    public ChoiceRestriction createChoiceRestriction() {
        m_restriction = new ChoiceRestriction();
        return (ChoiceRestriction)m_restriction;
    }
    
    public StringDataType() {     
    }
    
    public StringDataType(String a_dv, int a_dim) {
        init(a_dv, a_dv, a_dim);
    }
    
    public StringDataType(String a_id, String a_dv, int a_dim) {
        init(a_id, a_dv, a_dim);        
    }
    

    /* (non-Javadoc)
     * @see velsato.util.datatype.AbstractPrimitiveDataType#getCloneOf(java.lang.Object)
     */
    public Object getCloneOf(Object a_value)
    {
    	// Null passes through. Otherwise a new String object with the same characters is returned,
    	// so a non-null input never comes back as the same reference.
    	if (a_value == null)
    		return a_value;
    	
    	return new String((String)a_value);
    }    
}
