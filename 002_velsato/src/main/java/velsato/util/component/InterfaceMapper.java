package velsato.util.component;

import velsato.editor.XmlUtils;
import velsato.util.datatype.DataTypeDescriptor;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.mapper.DataTypeMapper;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * This Class describes marshalling of Interface objects to and from XML
 * 
 */
public class InterfaceMapper {

    /** Name of the interface element */
    public static final String INTERFACE_ELEMENT_NAME = "interface";
    /** Name of width attribute */
    private final static String WIDTH_ATTRIBUTE_NAME = "width";
    /** Name of height attribute */
    private final static String HEIGHT_ATTRIBUTE_NAME = "height";
    /** Name of connector element */
    private final static String CONNECTOR_ELEMENT_NAME = "connector";
    /** Name of property element */
    private final static String PROPERTY_ELEMENT_NAME = "property";
    /** Name of id attribute */
    private final static String ID_ATTRIBUTE_NAME = "id";
    /** Name of name attribute */
    private final static String NAME_ATTRIBUTE_NAME = "name";
    /** Name of access attribute */
    private final static String ACCESS_ATTRIBUTE_NAME = "access";
    /** Name of pos attribute */
    private final static String POS_ATTRIBUTE_NAME = "pos";
    /** Name of align attribute */
    private final static String ALIGN_ATTRIBUTE_NAME = "align";
    /** Name of length attribute */
    private final static String LENGTH_ATTRIBUTE_NAME = "length";
    /** Name of shape attribute */
    private final static String SHAPE_ATTRIBUTE_NAME = "shape";
    /** Name of time-domain attribute */
    private final static String TIMEDOMAIN_ATTRIBUTE_NAME = "time-domain";
    /** Name of datatype attribute */
    private final static String DATATYPE_ATTRIBUTE_NAME = "datatype";
    /** Name of uniquekey attribute */
    private final static String UNIQUEKEY_ATTRIBUTE_NAME = "uniquekey";
    /** Name of map attribute */
    private final static String MAP_ATTRIBUTE_NAME = "map";

    /** Namespace URI of element */
    private String m_uri;
    /** Namespace index of element */
    private int m_index;
    /** Name of element */
    private String m_name;

    /**
     * Constructor
     */
    public InterfaceMapper() {
	// Defaults to an element named "interface" with no namespace URI and namespace index 0.
	this.m_uri = null;
	this.m_index = 0;
	this.m_name = INTERFACE_ELEMENT_NAME;
    }

    /**
     * Constructor
     * 
     * @param uri
     *            namespace URI of element
     * @param index
     *            namespace index of element
     * @param name
     *            name of element
     */
    public InterfaceMapper(String uri, int index, String name) {
	super();
	this.m_uri = uri;
	this.m_index = index;
	this.m_name = name;
    }

    /**
     * Tells whether an element with the given namespace index can be skipped.
     * 
     * @param index
     *            index of element namespace
     * @return always false
     */
    public boolean isExtension(int index) {
	// No namespace index is treated as an extension, so no element is ever skipped on that basis.
	return false;
    }

    /**
     * Writes an Interface object as XML
     * 
     * @param obj
     *            object to marshall
     * @param ictx
     *            context to work within
     */
    public void marshal(Object obj, IMarshallingContext ictx) throws XMLException {

	// Check object
	if (!(obj instanceof Interface)) {
	    throw new XMLException("Invalid object type for marshaller");
	}

	Interface inter = (Interface)obj;

	// Start tag
	ictx.startTagAttributes(this.m_index, this.m_name);

	// Add width attribute
	ictx.attribute(this.m_index, WIDTH_ATTRIBUTE_NAME, inter.getWidth());

	// Add height attribute
	ictx.attribute(this.m_index, HEIGHT_ATTRIBUTE_NAME, inter.getHeight());

	// Width and height must be written before the start tag is closed, because connector and
	// property children follow as content.
	ictx.closeStartContent();

	// Add all connectors to list
	if (inter.hasConnectorList()) {
	    for (int i = 0; i < inter.getConnectorList().size(); i++) {
		IfConnector connector = (IfConnector)inter.getConnectorList().get(i);
		ictx.startTagAttributes(this.m_index, CONNECTOR_ELEMENT_NAME);
		if (connector.getId() != null) {
		    ictx.attribute(this.m_index, ID_ATTRIBUTE_NAME, connector.getId());
		}
		if (connector.getName() != null) {
		    ictx.attribute(this.m_index, NAME_ATTRIBUTE_NAME, connector.getName());
		}
		ictx.attribute(this.m_index, ACCESS_ATTRIBUTE_NAME, AccessConverter.serializeAccess(connector.getAccess()));
		ictx.attribute(this.m_index, POS_ATTRIBUTE_NAME, connector.getPos());
		ictx.attribute(this.m_index, ALIGN_ATTRIBUTE_NAME, BorderConverter.serializeBorder(connector.getAlign()));
		ictx.attribute(this.m_index, LENGTH_ATTRIBUTE_NAME, connector.getLength());
		if (connector.getShape() != null) {
		    ictx.attribute(this.m_index, SHAPE_ATTRIBUTE_NAME, connector.getShape());
		}

		// The time-domain attribute is left out unless the connector is discrete or continuous;
		// when reading, a missing attribute becomes "undefined".
		if (connector.isDiscrete() || connector.isContinous()) {
		    ictx.attribute(this.m_index, TIMEDOMAIN_ATTRIBUTE_NAME, TimeDomainConverter.serializeTimeDomain(connector.getTimeDomain()));
		}

		if (connector.getMap() != null) {
		    ictx.attribute(this.m_index, MAP_ATTRIBUTE_NAME, connector.getMap());
		}

		// Add datatype
		String dataTypeSource = connector.getDataTypeSource();
		// A connector with a datatype source is written as a reference only. It gets this
		// attribute and no nested descriptor below; without a source, the datatype is written
		// inline if it is not null.
		if (dataTypeSource != null) {
		    ictx.attribute(this.m_index, DATATYPE_ATTRIBUTE_NAME, dataTypeSource);
		}

		// All connector attributes must precede this call, since the datatype descriptor is
		// written as child content after it.
		ictx.closeStartContent();

		// Add datatype descriptor
		if (dataTypeSource == null) {
		    if (connector.getDataType() != null) {
			DataTypeMapper dataTypeMapper = new DataTypeMapper();
			dataTypeMapper.marshal(connector.getDataType(), ictx);
		    }
		}

		ictx.endTag(this.m_index, CONNECTOR_ELEMENT_NAME);
	    }
	}

	if (inter.hasPropertyList()) {

	    // Add properties to list
	    for (int i = 0; i < inter.getPropertyList().size(); i++) {

		IfProperty prop = (IfProperty)inter.getPropertyList().get(i);
		ictx.startTagAttributes(this.m_index, PROPERTY_ELEMENT_NAME);
		if (prop.getId() != null) {
		    ictx.attribute(this.m_index, ID_ATTRIBUTE_NAME, prop.getId());
		}
		if (prop.getName() != null) {
		    ictx.attribute(this.m_index, NAME_ATTRIBUTE_NAME, prop.getName());
		}
		if (prop.getMap() != null) {
		    ictx.attribute(this.m_index, MAP_ATTRIBUTE_NAME, prop.getMap());
		}
		// The unique key is written only for unique properties; on reading, an absent key yields
		// null.
		if (prop.isUnique()) {
		    ictx.attribute(this.m_index, UNIQUEKEY_ATTRIBUTE_NAME, prop.getUniqueKey());
		}

		// Add datatype
		String dataTypeSource = prop.getDataTypeSource();
		// A mapped property writes neither the datatype attribute nor its descriptor. An unmapped
		// property writes its descriptor whenever it has a datatype, so with a source it carries both.
		if (!prop.wasMapped() && dataTypeSource != null) {
		    ictx.attribute(this.m_index, DATATYPE_ATTRIBUTE_NAME, dataTypeSource);
		}

		ictx.closeStartContent();

		// Add datatype descriptor
		if (!prop.wasMapped()) {
		    if (prop.getDataType() != null) {
			DataTypeMapper dataTypeMapper = new DataTypeMapper();
			dataTypeMapper.marshal(prop.getDataType(), ictx);
		    }
		}

		ictx.endTag(this.m_index, PROPERTY_ELEMENT_NAME);
	    }
	}
	ictx.endTag(this.m_index, this.m_name);

    }

    /**
     * Tests whether the context is at the start tag of this mapper's element
     * 
     * @param ctx
     *            context to work within
     */
    public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {
	return ctx.isAt(this.m_uri, this.m_name);
    }

    /**
     * Reads an Interface object from XML
     * 
     * @param obj
     *            object to fill, or null to create a new one
     * @param ictx
     *            context to work within
     * @return object created
     */
    public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws XMLException {

	// Create object
	Interface inter;
	// With null a fresh Interface is filled. Otherwise the given object must be an Interface and
	// is filled in place, and its existing content is not cleared here.
	if (obj == null) {
	    inter = new Interface();
	} else {
	    if (!(obj instanceof Interface)) {
		throw new XMLException("Invalid object type for unmarshaller");
	    }
	    inter = (Interface)obj;
	}

	// Fails unless the context stands on this mapper's start tag, so no attribute is read from
	// another element.
	if (!ictx.isAt(this.m_uri, this.m_name)) {
	    ictx.throwStartTagNameError(this.m_uri, this.m_name);
	}

	// Get width attribute
	inter.setWidth(ictx.attributeInt(m_uri, WIDTH_ATTRIBUTE_NAME, 1));

	// Get height attribute
	inter.setHeight(ictx.attributeInt(m_uri, HEIGHT_ATTRIBUTE_NAME, 1));

	// Parse beyond start tag
	ictx.parsePastStartTag(this.m_uri, this.m_name);

	// Children are read in document order until the interface end tag. Elements other than
	// connector and property are consumed and ignored.
	while (!ictx.isEnd()) {
	    if (ictx.isAt(this.m_uri, CONNECTOR_ELEMENT_NAME)) {

		// Absent attributes take defaults: access "r", pos 0, align "left", length 0, shape
		// "standard", time-domain "undefined". Name and map become null, and width and height
		// above default to 1.
		IfConnector connector = new IfConnector();

		// Get id attribute
		connector.setId(ictx.attributeText(m_uri, ID_ATTRIBUTE_NAME));

		// Get name attribute
		connector.setName(ictx.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null));

		// Get access attribute
		connector.setAccess(AccessConverter.deserializeAccess(ictx.attributeText(m_uri, ACCESS_ATTRIBUTE_NAME, "r")));

		// Get pos attribute
		connector.setPos(ictx.attributeInt(m_uri, POS_ATTRIBUTE_NAME, 0));

		// Get align attribute
		connector.setAlign(BorderConverter.deserializeBorder(ictx.attributeText(m_uri, ALIGN_ATTRIBUTE_NAME, "left")));

		// Get length attribute
		connector.setLength(ictx.attributeInt(m_uri, LENGTH_ATTRIBUTE_NAME, 0));

		// Get shape attribute
		connector.setShape(ictx.attributeText(m_uri, SHAPE_ATTRIBUTE_NAME, "standard"));

		// Get time-domain attribute
		connector.setTimeDomain(TimeDomainConverter.deserializeTimeDomain(ictx.attributeText(m_uri, TIMEDOMAIN_ATTRIBUTE_NAME, "undefined")));

		// Get map attribute
		connector.setMap(ictx.attributeText(m_uri, MAP_ATTRIBUTE_NAME, null));

		// Get datatype attribute
		DataTypeDescriptor desc = null;
		IDataType dataType = null;
		String dataTypeSource = ictx.attributeText(m_uri, DATATYPE_ATTRIBUTE_NAME, null);

		// The connector is listed before its datatype is read, so if reading the datatype fails
		// the list already holds it without a descriptor.
		inter.addToConnectorList(connector);
		ictx.parsePastStartTag(this.m_uri, CONNECTOR_ELEMENT_NAME);

		// Read datatype descriptor
		if (!ictx.isEnd()) {
		    // Any child content is read as one datatype element. A descriptor is built even when
		    // both datatype and source are null.
		    DataTypeMapper dataTypeMapper = new DataTypeMapper();
		    dataType = (IDataType)dataTypeMapper.unmarshal(null, ictx);
		}
		desc = new DataTypeDescriptor(dataType, dataTypeSource);
		connector.setDataTypeDescriptor(desc);

		ictx.parsePastEndTag(this.m_uri, CONNECTOR_ELEMENT_NAME);
	    } else if (ictx.isAt(this.m_uri, PROPERTY_ELEMENT_NAME)) {

		IfProperty prop = new IfProperty();

		// Get id attribute
		prop.setId(ictx.attributeText(m_uri, ID_ATTRIBUTE_NAME));

		// Get name attribute
		prop.setName(ictx.attributeText(m_uri, NAME_ATTRIBUTE_NAME, null));

		// Get map attribute
		prop.setMap(ictx.attributeText(m_uri, MAP_ATTRIBUTE_NAME, null));

		// Get uniquekey attribute
		prop.setUniqueKey(ictx.attributeText(m_uri, UNIQUEKEY_ATTRIBUTE_NAME, null));

		// Get datatype attribute
		DataTypeDescriptor desc = null;
		IDataType dataType = null;
		String dataTypeSource = ictx.attributeText(m_uri, DATATYPE_ATTRIBUTE_NAME, null);

		// Same order as for connectors: the property is listed before its datatype is read.
		inter.addToPropertyList(prop);
		ictx.parsePastStartTag(this.m_uri, PROPERTY_ELEMENT_NAME);

		// Read datatype descriptor
		if (!ictx.isEnd()) {
		    DataTypeMapper dataTypeMapper = new DataTypeMapper();
		    dataType = (IDataType)dataTypeMapper.unmarshal(null, ictx);
		}
		desc = new DataTypeDescriptor(dataType, dataTypeSource);
		prop.setDataTypeDescriptor(desc);

		ictx.parsePastEndTag(this.m_uri, PROPERTY_ELEMENT_NAME);
	    } else {
		// Unknown element
		XmlUtils.readContent(ictx);
	    }
	}

	// Consumes the interface end tag so the context is left after this element.
	ictx.parsePastEndTag(m_uri, this.m_name);
	return inter;
    }
}
