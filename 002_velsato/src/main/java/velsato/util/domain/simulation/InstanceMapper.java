package velsato.util.domain.simulation;

import velsato.editor.XmlUtils;
import velsato.util.component.Implementation;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * An instance specific descriptor.
 * It is used to represent an instance of 
 * a Java entity specification.
 */
public class InstanceMapper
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
   * The name of the instance element.
   */
  public static final String INSTANCE_ELEMENT = "instance";

  /**
   * The name of the api element that represents
   * api class specification.
   */
  private static final String API_ELEMENT = "api";

  /**
   * The name of the api class specification attribute.
   */
  private static final String API_CLASS_ATTRIBUTE = "class";


  /**
   * The name of the location element that represents
   * the instance location.
   */
  private static final String LOCATION_ELEMENT = "location";

  /**
   * The name of the horizontal position attribute.
   */
  private static final String LOCATION_X_ATTRIBUTE = "x";

  /**
   * The name of the vertical position attribute.
   */
  private static final String LOCATION_Y_ATTRIBUTE = "y";
  
  /**
   * The name of the property element that represents
   * instance specific property.
   */
  private static final String PROPERTY_ELEMENT = "property";

  /**
   * The name of the instance property identifier attribute.
   */
  private static final String PROPERTY_ID_ATTRIBUTE = "id";

  /**
   * The instance specific property key attribute.
   */
  private static final String PROPERTY_KEY_ATTRIBUTE = "key";

  /**
   * The name of the property mapping key attribute.
   */
  private static final String PROPERTY_MAP_ATTRIBUTE = "map";

  /**
   * The name of the property value attribute.
   */
  private static final String PROPERTY_VALUE_ATTRIBUTE = "value";

  /**
   * The name of the instance description class name attribute.
   */
  private static final String CLASS_ATTRIBUTE = "class";

  /**
   * The name of the instance id attribute.
   */
  private static final String ID_ATTRIBUTE = "id";

  /**
   * The name of the instance type attribute.
   */
  private static final String TYPE_ATTRIBUTE = "type";
  
  /**
   * Creates a new instance mapper instance.
   */
  public InstanceMapper()
  {
    // Without arguments the mapper uses no namespace and matches the default instance element
    // name.
    m_uri = null;
    m_index = 0;
    m_name = INSTANCE_ELEMENT;
  }
  
  /**
   * Creates a new instnace mapper with 
   * schema definition data.
   * Data provided to the instance is
   * used to identify the scope of the 
   * java instance specification.
   * 
   * @param uri The namespace uri of the mapped elements.
   * @param index The index of the mapped elements.
   * @param name The name of the mapped elements.
   */
  public InstanceMapper(String uri, int index, String name)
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
    // Tests m_name, while unmarshal always tests INSTANCE_ELEMENT; both are the same only for the
    // default constructor or when name is INSTANCE_ELEMENT.
    return ictxt.isAt(m_uri, m_name);
  }
  
  /**
   * Read a property from the attributes of a property element
   * inside the instance specification.
   * 
   * @param ictxt The context of the unmarshalling process.
   * @param instance The object the property is assotiated to.
   * @throws XMLException If a parsing error occures.
   */
  private void readProperty(IUnmarshallingContext ictxt, Instance instance) throws XMLException
  {
	  // extract the attribute values
 	if (ictxt.hasAttribute(m_uri, PROPERTY_ID_ATTRIBUTE) &&
	     ictxt.hasAttribute(m_uri, PROPERTY_KEY_ATTRIBUTE)) 
	  {
		// A property needs both id and key. If either is missing nothing is added, but the element
		// is still skipped below so parsing moves on.
		String id = ictxt.attributeText(m_uri, PROPERTY_ID_ATTRIBUTE);
		String key = ictxt.attributeText(m_uri, PROPERTY_KEY_ATTRIBUTE);

		// try to create an instance property with this information
		InstanceProperty prop;
		(prop = new InstanceProperty()).setId(id);
		prop.setKey(key);

		// setup a map/value attribute to a property
		if (ictxt.hasAttribute(m_uri, PROPERTY_MAP_ATTRIBUTE)) {
		  // there should be map attribute
		  String slotId = ictxt.attributeText(m_uri, PROPERTY_MAP_ATTRIBUTE);
		  // Map takes precedence over value: when both attributes are present only the map is
		  // stored.
		  prop.setMap(slotId);
		  instance.addProperty(prop);
		}
		else if (ictxt.hasAttribute(m_uri, PROPERTY_VALUE_ATTRIBUTE)) {
		  // there should be value attribute
		  String value = ictxt.attributeText(m_uri, PROPERTY_VALUE_ATTRIBUTE);
		  // A property with id and key but neither map nor value is dropped and never reaches the
		  // instance.
		  prop.setValue(value);
		  instance.addProperty(prop);
		}	    
	  }

	  // skip the remains of the property element
	  ictxt.parsePastEndTag(m_uri, PROPERTY_ELEMENT);
  }
  
  /**
   * Create a new instance object and initialize it
   * based on the information read through the 
   * unmarshalling context instance object.
   */
  public Object unmarshal(Object existingObject, IUnmarshallingContext ictxt)
    throws XMLException
  {
	Instance instance = null;

	// check if this call is for standalone unmarshalling
	if (existingObject == null) {
		// No existing object means a fresh Instance is built; JavaEntityMapper always calls with
		// null.
		instance = new Instance();
	}
	else if (existingObject instanceof Instance) {
		instance = (Instance) existingObject;
	}
	else {
		// Rejected before any input is read, so the parser position is unchanged when this is
		// thrown.
		throw new XMLException("Invalid object type for unmarshaller");
	}
	
	// check if the instance element is found
	if (ictxt.isAt(m_uri, INSTANCE_ELEMENT))
	{
	  // read the attributes of the instance description
  	  if (ictxt.hasAttribute(m_uri, TYPE_ATTRIBUTE)) {
		// Type is read on its own, but id and class are taken only as a pair; an element with just
		// one of them leaves both unset.
		instance.setType(ictxt.attributeText(m_uri, TYPE_ATTRIBUTE));
	  }
  	  if (ictxt.hasAttribute(m_uri, ID_ATTRIBUTE) &&
  		  ictxt.hasAttribute(m_uri, CLASS_ATTRIBUTE))
  	  {
  		instance.setId(ictxt.attributeText(m_uri, ID_ATTRIBUTE)); 
  		instance.setClassRef(ictxt.attributeText(m_uri, CLASS_ATTRIBUTE));
  	  }
  	  
  	  // enter the instance element
  	  ictxt.parsePastStartTag(m_uri, INSTANCE_ELEMENT);
  	  
      // scan the child elements of the instance
	  while (!ictxt.isEnd())
	  {
		// read a layout location element
		if (ictxt.isAt(m_uri, LOCATION_ELEMENT)) 
		{
		  // check if the location attributes are present
		  if (ictxt.hasAttribute(m_uri, LOCATION_X_ATTRIBUTE) &&
		      ictxt.hasAttribute(m_uri, LOCATION_Y_ATTRIBUTE))
		  {
		    // Both x and y are required; if either is missing no location is stored.
		    instance.setLocation(ictxt.attributeInt(m_uri, LOCATION_X_ATTRIBUTE, 0), 
		    		             ictxt.attributeInt(m_uri, LOCATION_Y_ATTRIBUTE, 0));
		  }
		  
		  // go to the end of the location element
		  ictxt.parsePastEndTag(m_uri, LOCATION_ELEMENT);
		}
		// read an instance specific api class reference
		else if (ictxt.isAt(m_uri, API_ELEMENT))
		{
		  // read the api class name
		  instance.addApiClass(ictxt.attributeText(m_uri, API_CLASS_ATTRIBUTE));
		  
		  // skip the remaining part of the api specification
		  ictxt.parsePastEndTag(m_uri, API_ELEMENT);
		}
		// read an instance specific property
		else if (ictxt.isAt(m_uri, PROPERTY_ELEMENT))
		{
		  // read the property specification
		  readProperty(ictxt, (Instance) instance);
		}
		// check if some other element then skip it.
		else {
		  // Unknown child elements are skipped so the isEnd loop keeps advancing past them.
		  XmlUtils.readContent(ictxt);
		}
	  }
	  
	  // check if the instance element is at the end
	  ictxt.parsePastEndTag(m_uri, INSTANCE_ELEMENT);
	}
    else {
      // Not at an instance element: its content is skipped and the object is returned without any
      // attributes set.
      XmlUtils.readContent(ictxt);
    }
    
    // return the unmarshalled object
    return instance;
  }
}
