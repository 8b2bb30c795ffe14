/*
 * A data type that holds no value: every conversion, clone and initial value is null, type checks
 * accept anything, and restrictions and visitors are ignored.
 */
package velsato.editor;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

public final class NullDataType extends AbstractPrimitiveDataType implements ConfigurableDataType {

    /**
     * A null name is ignored, leaving the earlier name in place.
     */
    public final void setName(String name) {
    	if(name != null) {
    		super.setName(name);	
    	}
    }
    
    /**
     * Returns null, and initAliasTable does nothing, so this type never has an alias table.
     */
    public final AbstractAliasTable createAliasTableNoAttach() {
    	return null;
    }
    
    public final void initAliasTable() {
    }
    
    public final Object getInitObject() {
       return null;
    }
    /**
     * Accepts any restriction without storing it and never throws.
     */
    public final void setRestriction(IRestriction ir) throws UnsupportedRestrictionException {
        ;
    }

    public final Object fromString(String value) throws DataTypeException {
        Object o = null;    
        return o;
    }

    public final String toString(Object value) throws DataTypeException {
        String res = null;
		return res;
    }

    /**
     * Never throws, so every value passes the check.
     */
    public final void checkType(Object value) throws DataTypeException {
    
    }
    
    public final void checkAliasTableType(AbstractAliasTable alias) throws DataTypeException {
    
    }

    public final Object convertValue(Object val) throws DataTypeException {
        Object result = null;
   
        return result;
    }

    public final Object getCloneOf(Object value) {
        Object result = null;
        return result;
    }
    public final void accept(IDataTypeVisitor pv) {
       ;
    }


    public final ChoiceRestriction createChoiceRestriction() {
		return null;
	}

}
