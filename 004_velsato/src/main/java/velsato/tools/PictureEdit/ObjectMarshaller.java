package velsato.tools.PictureEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Algorithm to build user object from xml deserialiser.
 */
public interface ObjectMarshaller {

    /**
     * Adds the parsed attributes to an given instance of a given class
     * @param obj   Instance of the class the attributes should be added to
     * @param context  Context to use for deserialization of the attributes
     */
    public Object unmarshal(Object obj, IUnmarshallingContext context)
      throws XMLException;
}
