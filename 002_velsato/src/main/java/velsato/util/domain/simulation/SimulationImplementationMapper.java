package velsato.util.domain.simulation;

import velsato.editor.XmlUtils;
import velsato.util.component.Implementation;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * The top level implementation information.
 *
 */
public class SimulationImplementationMapper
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
   * The name of the implementation root element of a java entity.
   */
  public static final String SIMULATION_ELEMENT_NAME = "entity";

  /**
   * The local element name of an entity specification.
   */
  private static final String ENTITY_ELEMENT_NAME = "entity";

  /**
   * The name of the entity domain attribute.
   */
  private static final String DOMAIN_ATTRIBUTE_NAME = "domain";

  /**
   * The name value for an entity of the java domain.
   */
  private static final String DOMAIN_JAVA_NAME = "java";

  /**
   * The name value for an entity of the netlist domain.
   */
  private static final String DOMAIN_NETLIST_NAME = "netlist";

  /**
   * The name value for an entity of the vm domain.
   */
  private static final String DOMAIN_VM_NAME = "vm";

  /**
   * The local element name of a netlist specification.
   */
  private static final String NETLIST_ELEMENT_NAME = "netlist";

  /**
   * The name of the netlist source file name attribute.
   */
  private static final String SOURCE_ATTRIBUTE_NAME = "source";

  /**
   * The name of the instance location element.
   */
  private static final String INSTANCE_ELEMENT_NAME = "instance";

  /**
   * The name of the layout location element.
   */
  private static final String LAYOUT_ELEMENT_NAME = "layout";

  /**
   * The name of the location idref attribute.
   */
  private static final String IDREF_ATTRIBUTE_NAME = "idref";

  /**
   * The name of the location x attribute.
   */
  private static final String XPOS_ATTRIBUTE_NAME = "x";

  /**
   * The name of the location y attribute.
   */
  private static final String YPOS_ATTRIBUTE_NAME = "y";
  
  /**
   * Creates a new simulation implementation mapper instance.
   */
  public SimulationImplementationMapper()
  {
    m_uri = null;
    m_index = 0;
    // SIMULATION_ELEMENT_NAME and ENTITY_ELEMENT_NAME are the same local name, so isPresent
    // matches the elements the unmarshal loop iterates.
    m_name = SIMULATION_ELEMENT_NAME;
  }
  
  /**
   * Creates a new simulation implementation mapper with 
   * schema definition data.
   * 
   * @param uri The namespace uri of the mapped elements.
   * @param index The index of the mapped elements.
   * @param name The name of the mapped elements.
   */
  public SimulationImplementationMapper(String uri, int index, String name)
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
   * Validates the object to marshal; nothing is written.
   */
  public void marshal(Object newObject, IMarshallingContext ictxt)
    throws XMLException
  {
		// validate parameter objects
		if (!(newObject instanceof SimulationImplementation)) {
			// Only the type is checked; nothing is written for a valid object.
			throw new XMLException("Invalid object type for marshaller");
		}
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
   * Read the specification of a simulation, and 
   * setup a simulation implementation object.
   * 
   * @param existingObject The implementation object or null to create a new one.
   * @param ictxt The unmarshalling context providing io for element access.
   * @return The set up implementation.
   * @throws XMLException Is thrown if any error ocures.
   */
  public Object unmarshal(Object existingObject, IUnmarshallingContext ictxt)
    throws XMLException
  {
	SimulationImplementation implementation = null;

	// check if this call is for standalone unmarshalling
	if (existingObject == null) {
		implementation = new SimulationImplementation();
	}
	else if (existingObject instanceof SimulationImplementation) {
		implementation = (SimulationImplementation)existingObject;
	}
	else {
		// Rejected before any input is read, so the parser position is unchanged when this is
		// thrown.
		throw new XMLException("Invalid object type for unmarshaller");
	}
	
	// parse the entity elements
	while (ictxt.isAt(m_uri, ENTITY_ELEMENT_NAME)) {
		// read the elements domain type attribute
		if (ictxt.hasAttribute(m_uri, DOMAIN_ATTRIBUTE_NAME))
		{
		  // Domain values are compared case-sensitively; an entity with an unknown or missing
		  // domain is skipped as a whole.
		  String code = ictxt.attributeText(m_uri, DOMAIN_ATTRIBUTE_NAME);
		  // read a java domain specification
		  if (code.equals(DOMAIN_JAVA_NAME))
		  {
		    // read the entity specification
		    JavaEntityMapper entityMapper = new JavaEntityMapper(m_uri, m_index, ENTITY_ELEMENT_NAME);
		    // JavaEntityMapper consumes the entity element including its end tag, so the outer
		    // loop moves on to the next sibling.
		    implementation.addJavaEntity((JavaEntity) entityMapper.unmarshal(null, ictxt));
		  }
		  // read a netlist specification
		  else if (code.equals(DOMAIN_NETLIST_NAME))
		  {
		    // enter the xml tree until the source file name is found
		    ictxt.parsePastStartTag(m_uri, ENTITY_ELEMENT_NAME);
		    // The netlist element must be the first child of the entity and carry a source
		    // attribute. Otherwise no source or layout is read, and the entity end-tag parse
		    // follows directly.
		    if (ictxt.isAt(m_uri, NETLIST_ELEMENT_NAME) &&
		        ictxt.hasAttribute(m_uri, SOURCE_ATTRIBUTE_NAME)) 
		    {
		      // read the source name of the netlist source file
		      implementation.setNetlistSource(ictxt.attributeText(m_uri, SOURCE_ATTRIBUTE_NAME));
		      // precede to the layout element for reading th instance locations
		      ictxt.parsePastStartTag(m_uri, NETLIST_ELEMENT_NAME);
		      // The layout element is optional but must be the first child of netlist.
		      if (ictxt.isAt(m_uri, LAYOUT_ELEMENT_NAME))
		      {
		        // enter the layout specification
		        ictxt.parsePastStartTag(m_uri, LAYOUT_ELEMENT_NAME);
		        // read the locations of the instance 
		        while (ictxt.isAt(m_uri, INSTANCE_ELEMENT_NAME)) {
		          // Entries without idref are skipped. Unlike InstanceMapper, x and y are read
		          // with no default value.
		          if (ictxt.hasAttribute(m_uri, IDREF_ATTRIBUTE_NAME)) {
		        	implementation.addLocation(ictxt.attributeText(m_uri, IDREF_ATTRIBUTE_NAME),
		        								ictxt.attributeInt(m_uri, XPOS_ATTRIBUTE_NAME),
                                                ictxt.attributeInt(m_uri, YPOS_ATTRIBUTE_NAME));
		          }

		          // The end tag is passed whether or not idref was present, so the loop always
		          // advances.
		          ictxt.parsePastEndTag(m_uri, INSTANCE_ELEMENT_NAME);
		        }
		        // leave the layout specification
		        ictxt.parsePastEndTag(m_uri, LAYOUT_ELEMENT_NAME);
		      }
		      ictxt.parsePastEndTag(m_uri, NETLIST_ELEMENT_NAME);
		    }
		    
		    // leave the entity root element
		    ictxt.parsePastEndTag(m_uri, ENTITY_ELEMENT_NAME);
		  }
		  // read a vm specification
		  else if (code.equals(DOMAIN_VM_NAME))
		  {
		    // read the vm descrption
		    VmMapper vm = new VmMapper();
		    // A later vm entity replaces an earlier one; only one VmDescription is kept. A later
		    // netlist replaces the source, while locations from all netlists accumulate.
		    implementation.setVm(vm.unmarshal(null, ictxt));
		  }
		  // skip the content of any other node
		  else XmlUtils.readContent(ictxt);
		}
		// skip an entity without domain attribute
		else XmlUtils.readContent(ictxt);
	}
    
	// The loop stops at the first element that is not an entity. No enclosing end tag is parsed
	// here, so that stays with the caller.
	return implementation;
  }
}
