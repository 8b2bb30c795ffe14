package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Checks that the passed object is a BooleanDataType.
 */
public final class ObjectTypeValidator implements ObjectMarshaller {
	
	/**
	 * Validates if the type of an object matches the expected type.
	 * 
	 * @throws XMLException if invalid object type
	 */
	public final Object unmarshal(Object obj, IUnmarshallingContext unmarshallingcontext)
			throws XMLException {
		// Null fails instanceof and is rejected too. A valid object is returned unchanged, and the
		// context is never read.
		if(!(obj instanceof BooleanDataType)){
			throw new XMLException("Invalid object type for marshaller");
		}
		return obj;
	}
}
