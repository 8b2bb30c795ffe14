/*
 * Picks the mapper for a data type's class-specific content and creates a new instance on each
 * call. It recognises boolean, double, long and string types and returns null for any other, in
 * which case DataTypeMapper writes and reads no extra content.
 */
package velsato.util.datatype.mapper;

import velsato.util.datatype.IDataType;
import velsato.util.datatype.types.BooleanDataType;
import velsato.util.datatype.types.DoubleDataType;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.StringDataType;

public class DataTypeMapperFactory {

	public static IDataTypeMapper getDataTypeMapperByDataType(IDataType dataType) {
		IDataTypeMapper result=null;

		if (dataType instanceof BooleanDataType) {
			result=new BooleanDataTypeMapper();
		} else
    		if (dataType instanceof DoubleDataType) {
    			result = new DoubleDataTypeMapper();
    		} else
    			if (dataType instanceof LongDataType) {
        			result=new LongDataTypeMapper();
        		} else
        			if (dataType instanceof StringDataType) {
        				result=new StringDataTypeMapper();
        			}
		return result;
	}
}
