package velsato.util.library.entity;

import velsato.editor.XmlUtils;
import velsato.util.component.Component;
import velsato.util.component.IEntity;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Mapper class for EntitySpec marshalling.
 * 
 */
public class EntitySpecMapper {

  /** mapper element names */
  public static final String ENTITYSPEC_ELEMENT_NAME = "entityspec";

  /** surrounding element mapping information */
  private String m_uri;
  private int m_index;
  private String m_name;

  /**
   * Default constructor.
   * 
   */
  public EntitySpecMapper() {
    m_uri = null;
    m_index = 0;
    m_name = ENTITYSPEC_ELEMENT_NAME;
  }

  /**
   * Constructor.
   * 
   * @param uri
   *          - namespace of the surrounding element
   * 
   * @param index
   *          - namespace index of the surrounding element
   * 
   * @param name
   *          - name of the surrounding element
   */
  public EntitySpecMapper(String uri, int index, String name) {
    m_uri = uri;
    m_index = index;
    m_name = name;
  }

  /**
   * Marshal entitySpec object.
   * 
   * @param obj
   *          object for marshalling
   * 
   * @param ctx
   *          marshalling context
   * 
   */
  public void marshal(Object obj, IMarshallingContext ctx) throws XMLException {

    // Only the type is checked; an empty element is written and no entity data goes into it.
    if (!(obj instanceof IEntity)) {
      throw new XMLException("Invalid object type for marshaller");
    }
    ctx.startTagAttributes(m_index, m_name);
    ctx.closeStartContent();
    ctx.endTag(m_index, m_name);
  }

  /**
   * Unmarshal entityspec object.
   * 
   * @param obj
   *          object where unmarshalling results should be stored
   * 
   * @param ctx
   *          unmarshalling context
   * 
   * @return unmarshalled object
   * 
   */
  public Object unmarshal(Object obj, IUnmarshallingContext ctx)
          throws XMLException {

    IEntity result;

    // Unlike EntityMapper, a target object is required because this mapper cannot create one.
    if (obj == null) {
      throw new XMLException("Invalid object type for unmarshaller");
    }
    if (obj instanceof IEntity) {

      result = (IEntity) obj;
      // When the element is absent the object is returned unchanged, so entityspec is optional.
      if (ctx.isAt(m_uri, m_name)) {

        ctx.parsePastStartTag(m_uri, m_name);
        if (result instanceof Component) {
          // Only for a Component is the element body passed to XmlUtils.readContent before the end
          // tag.
          XmlUtils.readContent(ctx);
        }
        ctx.parsePastEndTag(m_uri, m_name);
      }
      return result;
    }
    throw new XMLException("Invalid object type for unmarshaller");
  }

  /**
   * Returns false for every index.
   */
  @SuppressWarnings("static-method")
  public boolean isExtension(int index) {
    return false;
  }

  public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {
    return ctx.isAt(m_uri, m_name);
  }
}
