package velsato.util.library.entity;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Internal interface used by entity mappers of other packages
 * for marshaller in EntityMapper class
 * 
 */
public interface IEntityMapper {

  /**
   * Marshal entity object. The written mapping needs to be encased in an
   * entity element.
   * 
   * @param index
   *          namespace index of the surrounding element
   * 
   * @param obj
   *          object for marshalling
   * 
   * @param ctx
   *          marshalling context
   * 
   * @throws XMLException
   *           in case of mapping errors
   */
  public void marshal(int index, Object obj, IMarshallingContext ctx) throws XMLException;

  /**
   * Unmarshal entity object.
   * 
   * @param uri
   *          namespace of the surrounding element
   * 
   * @param obj
   *          object where unmarshalling results should be stored
   * 
   * @param ctx
   *          unmarshalling context
   * 
   * @return unmarshalled object
   * 
   * @throws XMLException
   *           in case of mapping errors
   */
  public Object unmarshal(String uri, Object obj, IUnmarshallingContext ctx) throws XMLException;

  /**
   * Create an empty entity object.
   * 
   * @return new entity object
   */
  public AbstractEntity createEntity();
  
}
