/*
 * Type-checked hook for boolean data types that writes and reads no content of its own, so a
 * boolean element carries only what DataTypeMapper writes: attributes, default and alias table.
 */
package velsato.util.datatype.mapper;

import velsato.util.datatype.types.BooleanDataType;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class BooleanDataTypeMapper implements IDataTypeMapper {

	/* (non-Javadoc)
	 * @see velsato.util.datatype.mapper.IDataTypeMapper#marshal(java.lang.Object, velsato.util.xml.IMarshallingContext)
	 */
	public void marshal(Object o, IMarshallingContext context)
			throws XMLException {
		// Only the type is checked, but because a mapper exists, DataTypeMapper still closes the
		// start tag as content and writes a separate end tag.
		if(!(o instanceof BooleanDataType)) {
            throw new XMLException("Invalid object type for marshaller");
        }

		// nothing to do
	}


	/* (non-Javadoc)
	 * @see velsato.util.datatype.mapper.IDataTypeMapper#unmarshal(java.lang.Object, velsato.util.xml.IUnmarshallingContext)
	 */
	public Object unmarshal(Object o, IUnmarshallingContext context)
			throws XMLException {
		if(!(o instanceof BooleanDataType)) {
            throw new XMLException("Invalid object type for marshaller");
        }

		// nothing to do
		return o;
	}

}
