/*
 * Writes and reads one entity element whose name and domain attributes sit on the start tag, while
 * the element body is handled by a per-domain mapper. The domain string is looked up in
 * DOMAIN_NAMES, and the position found selects the mapper at the same position in DOMAIN_MAPPERS.
 * Writing uses the namespace index and reading uses the namespace URI, both given at construction.
 */
package velsato.util.library.entity;

import java.util.Arrays;

import velsato.editor.ApplicationXmlMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * Special mapper class which uses the mappers of the registered domains to
 * map entity objects.
 * 
 */
public class EntityMapper {
  /** mapper element names */
  public static final String ENTITY_ELEMENT_NAME = "entity";
  private static final String NAME_ATTRIBUTE_NAME = "name";
  private static final String DOMAIN_ATTRIBUTE_NAME = "domain";

  /**
   * Must stay sorted for Arrays.binarySearch, and each position must match the mapper at the same
   * position in DOMAIN_MAPPERS.
   */
  private static final String DOMAIN_NAMES[] = {
    "layout"
  };

  // currently supported domains
  private static IEntityMapper DOMAIN_MAPPERS[] = {
    ApplicationXmlMapper.getInstance()
  };

  /**
   * Default constructor.
   * 
   */
  public EntityMapper() {
    // With no surrounding element, this maps a plain "entity" element with a null URI and
    // namespace index 0.
    m_uri = null;
    m_index = 0;
    m_name = ENTITY_ELEMENT_NAME;
  }

  /**
   * Constructor.
   * 
   * @param uri
   *          - namespace of the surrounding element
   * @param index
   *          - namespace index of the surrounding element
   * @param name
   *          - name of the surrounding element
   */
  public EntityMapper(String uri, int index, String name) {
    m_uri = uri;
    m_index = index;
    m_name = name;
  }

  public boolean isExtension(int index) {
    return false;
  }

  public void marshal(Object obj, IMarshallingContext ctx) throws XMLException {

    if (!(obj instanceof AbstractEntity)) {
      throw new XMLException("Invalid object type for marshaller");
    }

    // add the entity header
    AbstractEntity entity = (AbstractEntity) obj;
    String domain = entity.getDomain();
    int domainIndex;
    // The null check comes first because binarySearch would throw on a null key; a missing name
    // gives a negative index, while "layout" gives 0 and selects ApplicationXmlMapper.
    if (domain == null || (domainIndex = Arrays.binarySearch(DOMAIN_NAMES, domain)) < 0) {
      throw new XMLException("Entity domain " + domain + " not found");
    }
    ctx.startTagAttributes(m_index, m_name);

    String name = entity.getName();
    // A null or empty name leaves the attribute off.
    if (name != null && name.length() > 0) {
      ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, name);
    }

    if (domain != null && domain.length() > 0) {
      ctx.attribute(m_index, DOMAIN_ATTRIBUTE_NAME, domain);
    }
    // All attributes have to be written before the start tag is closed; the domain mapper then
    // writes the body.
    ctx.closeStartContent();

    IEntityMapper mapper = DOMAIN_MAPPERS[domainIndex];
    mapper.marshal(m_index, obj, ctx);
    ctx.endTag(m_index, m_name);
  }

  public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {
    return ctx.isAt(m_uri, m_name);
  }

  public Object unmarshal(Object obj, IUnmarshallingContext ctx) throws XMLException {
    AbstractEntity entity;

    // read the entity header
    if (!ctx.isAt(m_uri, m_name)) {
      ctx.throwStartTagNameError(m_uri, m_name);
    }
    // A missing attribute yields null, so an element without a domain is rejected just below.
    String name = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null);
    String domain = ctx.attributeText(m_uri, DOMAIN_ATTRIBUTE_NAME, null);

    int domainIndex;
    if (domain == null || (domainIndex = Arrays.binarySearch(DOMAIN_NAMES, domain)) < 0) {
      throw new XMLException("Entity domain " + domain + " not found");
    }
    IEntityMapper mapper = DOMAIN_MAPPERS[domainIndex];

    // pipe the element
    if (obj == null) {
      // With no target object, the domain mapper creates a new entity; otherwise the given entity
      // is filled in place.
      entity = mapper.createEntity();
    }
    else {
      if (!(obj instanceof AbstractEntity)) {
        throw new XMLException("Invalid object type for unmarshaller");
      }
      entity = (AbstractEntity) obj;
    }

    entity.setName(name);
    entity.setDomain(domain);

    // The start tag must be consumed before the domain mapper reads the body, and the end tag only
    // after it.
    ctx.parsePastStartTag(m_uri, m_name);
    mapper.unmarshal(m_uri, entity, ctx);
    ctx.parsePastEndTag(m_uri, m_name);

    return entity;
  }

  /** surrounding element mapping information */
  private String m_uri;
  private int m_index;
  private String m_name;

}
