package velsato.util.datatype.mapper;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Type-specific part of a data type's XML form. DataTypeMapper writes and consumes the start and
 * end tags; implementations handle only the content between them.
 */
public interface IDataTypeMapper {

	/**
	 * Marshals the bean data object to the xml data document.
	 * 
	 * @param object
	 *            The java bean data object.
	 * @param context
	 *            The marshalling context to write to
	 * @throws XMLException
	 *             If an exception occurs while marshalling the object.
	 */
	void marshal(Object object, IMarshallingContext context)
			throws XMLException;

	/**
	 * Unmarshals the bean data object from the xml data document.
	 * 
	 * @param object
	 *            The java bean data object.
	 * @param context
	 *            The unmarshalling context to read from
	 * @throws XMLException
	 *             If an exception occurs while unmarshalling the object.
	 */
	Object unmarshal(Object object,IUnmarshallingContext context)
			throws XMLException;

}
