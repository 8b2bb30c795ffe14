package velsato.tools.FontEdit;

import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * ObjectUnmarshaller is the interface for restoring Objects from xml data.
 */
public interface ObjectUnmarshaller
{
  /**
   * Return the Object for the current state of the parser.
   * 
   * @param object single Object which tag will be resolved (may be
   *          <code>null</code>).
   * @param ic the unmarshalling context.
   * @return resolved Object.
   * @throws XMLException if unable to parse the object.
   */
  Object unmarshal( Object object, IUnmarshallingContext ic ) throws XMLException;
}
