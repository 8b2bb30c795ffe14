package velsato.util.domain.simulation;

import velsato.editor.XmlUtils;
import velsato.util.component.Implementation;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * An entity specification descriptor.
 * It is used to represent the specification of
 * a virtual Java target.
 */
public class JavaEntityMapper
{
  /**
   * The namespace URI of the mapped elements.
   */
  private String m_uri;

  /**
   * The current index within an xml document tree.
   */
  private int m_index;
  
  /**
   * Name of the assotiated element.
   */
  private String m_name;
  
  /**
   * The name of the java entity root element.
   */
  private static final String ROOT_ELEMENT_NAME = "entity";

  /**
   * The name of the identifier attribute of an entity.
   */
  private static final String ID_ATTRIBUTE_NAME = "name";

  /**
   * The name of the optional connector identifier attribute of the entity.
   */
  private static final String CONNECTORID_ATTRIBUTE = "connectorid";

  /**
   * Creates a new entity mapper instance.
   */
  public JavaEntityMapper()
  {
    m_uri = null;
    m_index = 0;
    // Without arguments the mapper uses no namespace and matches the entity element name.
    m_name = ROOT_ELEMENT_NAME;
  }
  
  /**
   * Creates a new entity mapper with 
   * schema definition data.
   * Data provided to the entity is
   * used to identify the scope of the 
   * java instance specification.
   * 
   * @param uri The namespace uri of the mapped elements.
   * @param index The index of the mapped elements.
   * @param name The name of the mapped elements.
   */
  public JavaEntityMapper(String uri, int index, String name)
  {
    m_uri = uri;
    m_index = index;
    m_name = name;
  }
  
  /**
   * Always returns false.
   */
  public boolean isExtension(int state) {
    return false;
  }

  /**
   * Marshalling is not supported; the method does nothing.
   */
  public void marshal(Object newObject, IMarshallingContext ictxt)
    throws XMLException
  {
  }

  /**
   * Checks whether the element with this mappers name and namespace
   * is present in the input.
   */
  public boolean isPresent(IUnmarshallingContext ictxt)
    throws XMLException
  {
    return ictxt.isAt(m_uri, m_name);
  }

  /**
   * Read the specification of an entity and 
   * instanciate all related objects.
   * 
   * @param existingObject The domain object or null to create a new entity.
   * @param ictxt The unmarshalling context providing io for element access.
   * @return entity  The instanciated java entity.
   * @throws XMLException Is thrown if an unknown or unexpected parsing error occours.
   */
  public Object unmarshal(Object existingObject, IUnmarshallingContext ictxt)
    throws XMLException
  {
	JavaEntity entity = null;

	// check if this call is for standalone unmarshalling
	if (existingObject == null) {
		entity = new JavaEntity();
	}
	else if (existingObject instanceof JavaEntity) {
		entity = (JavaEntity) existingObject;
	}
	else {
		// Rejected before any input is read, so the parser position is unchanged when this is
		// thrown.
		throw new XMLException("Invalid object type for unmarshaller");
	}
	
	// check if the entity root element has been found
	if (!ictxt.isAt(m_uri, ROOT_ELEMENT_NAME)) {
		// Not at an entity element: its content is skipped and the entity is returned without
		// name, connector id or instances.
		XmlUtils.readContent(ictxt);
		return entity;
	}
	else
	{
	  // extract the entity attributes
	  if (ictxt.hasAttribute(m_uri, ID_ATTRIBUTE_NAME)) {
	    // Attributes are read before the start tag is passed, while the context is still on the
	    // entity element. Name and connector id are optional and independent; a missing one stays
	    // null.
	    entity.setName(ictxt.attributeText(m_uri, ID_ATTRIBUTE_NAME));
	  }
	  if (ictxt.hasAttribute(m_uri, CONNECTORID_ATTRIBUTE)) {
	    entity.setConnectorId(ictxt.attributeText(m_uri, CONNECTORID_ATTRIBUTE));
	  }
	  
	  // enter the entity root element
	  ictxt.parsePastStartTag(m_uri, ROOT_ELEMENT_NAME);
	  
	  // loop thru the instance elements of the entity specification
      while (ictxt.isAt(m_uri, InstanceMapper.INSTANCE_ELEMENT))
      {
        // create a new instance mapper
        InstanceMapper instanceMapper = new InstanceMapper(m_uri, m_index, 
  	                                                       InstanceMapper.INSTANCE_ELEMENT);
    
        // create a new instance  and add it to the entity.
        Instance instance = (Instance) instanceMapper.unmarshal(null, ictxt);
        // Each InstanceMapper call consumes one whole instance element including its end tag, so
        // the loop advances. Any child that is not an instance ends the loop, and the end-tag
        // parse that follows then expects the entity end tag.
        entity.addInstance(instance);
  	  }
      
      // leave the entity element.
      ictxt.parsePastEndTag(m_uri, ROOT_ELEMENT_NAME);
	}

    // return the set up root object
    return entity;
  }
}
