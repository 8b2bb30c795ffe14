package velsato.util.domain.netlist;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

import velsato.editor.PreferencesMarshaller;
import velsato.editor.PropertyTree;
import velsato.editor.XmlUtils;
import velsato.util.FloatPoint;
import velsato.util.component.Interface;
import velsato.util.component.InterfaceMapper;
import velsato.util.component.ItemInstance;
import velsato.util.component.Transformation;
import velsato.util.file.File;
import velsato.util.library.entity.AbstractEntity;
import velsato.util.properties.IProperties;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.JiBXMarshallingContext;
import velsato.util.xml.JiBXUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * <p>
 * Titel: NetlistMapper
 * </p>
 * <p>
 * Description: This class encapsulates all JiBX mapping functionality for VelsaTo netlists.
 * </p>
 */

@SuppressWarnings("unchecked")
public class NetlistMapper {
    // ---- symbolic XML element names ----
    private static final String ROOT_ELEMENT_NAME = "velsato";
    public static final String XML_ELEMENT_CHART = "chart";
    public static final String XML_ATTR_DOMAIN = "domain";
    private static final String DOMAIN_NETLIST_NAME = "netlist";
    private static final String INSTANCELIST_ELEMENT_NAME = "instancelist";
    private static final String INSTANCE_ELEMENT_NAME = "instance";
    private static final String INPUT_ELEMENT_NAME = "input";
    private static final String OUTPUT_ELEMENT_NAME = "output";
    private static final String GENERIC_ELEMENT_NAME = "generic";
    private static final String COMPONENT_ATTRIBUTE_NAME = "component";
    private static final String ID_ATTRIBUTE_NAME = "id";
    private static final String NAME_ATTRIBUTE_NAME = "name";
    private static final String X_PROPERTY_NAME = "x";
    private static final String Y_PROPERTY_NAME = "y";
    private static final String TRANSFORMATION_PROPERTY_NAME = "transformation";
    private static final String BACKUP_ELEMENT_NAME = "backup";
    private static final String NETLIST_ELEMENT_NAME = "netlist";
    private static final String NET_ELEMENT_NAME = "net";
    private static final String SEGMENT_ELEMENT_NAME = "segment";
    private static final String NODE_ELEMENT_NAME = "node";
    private static final String VERTEX_ELEMENT_NAME = "vertex";
    private static final String IDREF_ATTRIBUTE_NAME = "idref";
    private static final String CONNECTOR_ATTRIBUTE_NAME = "connector";
    // ---- data formatting constants ----
    private static final int COPYPASTE_OUTPUT_INDENT = 2;
    private static final String COPYPASTE_OUTPUT_ENCODING = "UTF-8";
    public static final String COPYPASTE_ELEMENT_NAME = "copypaste";
    // ---- routine variables ----
    private String namespace;
    private int namespaceIndex;
    private String m_name;
    private List m_problemList;
    private File m_file = null;
    private Hashtable m_libraryList = null;

    /**
     * Constructor used for JiBX mapping.
     */
    public NetlistMapper() {
        namespace = null;
        namespaceIndex = 0;
        m_name = XML_ELEMENT_CHART;
    }

    /**
     * Constructor (may be used for mapping some netlists in one document)
     *
     * @param NSPrefix  Namespace prefix
     * @param NSIndex   Namespace index
     * @param mappingId Mapping id
     */
    public NetlistMapper(String NSPrefix, int NSIndex, String mappingId) {
        namespace = NSPrefix;
        namespaceIndex = NSIndex;
        m_name = mappingId;
    }

    /**
     * may be set before <code>unmarshal()</code>
     * call if verification is desired, otherwise never call
     *
     * @param library list with libraries used for verification
     */
    public void setLibraryList(Hashtable library) {
        m_libraryList = library;
    }

    /**
     * may be set before <code>unmarshal()</code>
     * call if verification is desired, otherwise never call
     *
     * @param file file object of the netlist, needed for verification
     */
    public void setFile(File file) {
        m_file = file;
    }

    /**
     * get list with netlist problem objects if verification is
     * activated by <code>setLibraryList()</code>
     *
     * @return problem list (<code>NetlistProblem</code>)
     */
    public List getProblemList() {
        return m_problemList;
    }

    /**
     * netlist mapper: marshalling
     *
     * @param netlist Netlist to be marshalled
     * @param ictx    JiBX marshalling context for data output
     * @throws XMLException on JiBX marshalling errors
     */
    public void marshal(Netlist netlist, IMarshallingContext ictx) throws XMLException {
        // Opens the element named by m_name, "chart" by default. unmarshal must use the same name
        // and namespace to find it again.
        ictx.startTagAttributes(namespaceIndex, m_name);
        // write domain name as attribute
        ictx.attribute(namespaceIndex, NetlistMapper.XML_ATTR_DOMAIN, netlist.getDomain());
        // write netlist name
        ictx.attribute(namespaceIndex, NAME_ATTRIBUTE_NAME, netlist.getName());
        ictx.closeStartContent();
        // output item instance list
        if (netlist.hasItemList()) {
            ictx.startTagAttributes(namespaceIndex, INSTANCELIST_ELEMENT_NAME);
            ictx.closeStartContent();
            // Vertex items never appear in the instance list. They are written inside segments as
            // vertex elements, and reading them back creates new items with IDs "V_0", "V_1", and
            // so on.
            for (int d = 0, size = netlist.getItemList().size(); d < size; d++) {
                ItemInstance item = (ItemInstance) netlist.getItemList().get(d);
                if (item.isVertex()) // don't output vertices
                    continue;
                // some items are written using different names
                if (item.isInput()) // inputs
                    ictx.startTagAttributes(namespaceIndex, INPUT_ELEMENT_NAME);
                else if (item.isOutput()) // outputs
                    ictx.startTagAttributes(namespaceIndex, OUTPUT_ELEMENT_NAME);
                else if (item.wasGeneric()) // generic components
                    ictx.startTagAttributes(namespaceIndex, GENERIC_ELEMENT_NAME);
                else { // normal components
                    // Only normal instances carry the component attribute. unmarshal reads the
                    // source only from instance elements.
                    ictx.startTagAttributes(namespaceIndex, INSTANCE_ELEMENT_NAME);
                    // output component name as attribute
                    String comp = item.getSource();
                    // replace back slashes with forward slashes (UNIX convention)
                    comp = comp.replace('\\', '/');
                    ictx.attribute(namespaceIndex, COMPONENT_ATTRIBUTE_NAME, comp);
                }
                // write ID as attribute:
                ictx.attribute(namespaceIndex, ID_ATTRIBUTE_NAME, item.getInstID());
                // output name attribute:
                ictx.attribute(namespaceIndex, NAME_ATTRIBUTE_NAME, item.getName());
                ictx.closeStartContent();
                // write item properties to file:
                PropertyTree properties = new PropertyTree();
                // The reserved keys x, y and transformation are put after the instance properties,
                // so an instance property with one of these names is overwritten here. On reading,
                // that key is taken as position or transformation.
                if (item.hasInstProperties())
                    properties.putAll(item.getInstProperties());
                // save X/Y location and transformation of item:
                if (item.getPosition() != null) {
                    // Instance positions are stored as rounded integers, e.g. 12.5 becomes 13 and
                    // -12.5 becomes -12. Vertex positions keep their float values.
                    properties.putInt(X_PROPERTY_NAME, Math.round(item.getPosition().x));
                    properties.putInt(Y_PROPERTY_NAME, Math.round(item.getPosition().y));
                }
                Transformation t = item.getTransformation();
                // A zero transformation is left out. On reading, a missing key leaves the item's
                // transformation untouched.
                if (t.transformation != 0)
                    properties.put(TRANSFORMATION_PROPERTY_NAME, t.getTransformationString());
                PreferencesMarshaller marshall = new PreferencesMarshaller();
                // Input and output elements hold only these properties. unmarshal reads nothing
                // else inside them before their end tag.
                marshall.marshal(properties, ictx);
                // write item-specific details and other additional content:
                if (item.isInput())
                    ictx.endTag(namespaceIndex, INPUT_ELEMENT_NAME);
                else if (item.isOutput())
                    ictx.endTag(namespaceIndex, OUTPUT_ELEMENT_NAME);
                else if (item.wasGeneric()) {
                    // The backup follows the properties. unmarshal accepts properties and backup
                    // in either order for generic and normal instances.
                    if (item.hasInterfaceBackup()) {
                        ictx.startTag(namespaceIndex, BACKUP_ELEMENT_NAME);
                        InterfaceMapper interfaceMapper = new InterfaceMapper();
                        interfaceMapper.marshal(item.getInterfaceBackup(), ictx);
                        ictx.endTag(namespaceIndex, BACKUP_ELEMENT_NAME);
                    }
                    ictx.endTag(namespaceIndex, GENERIC_ELEMENT_NAME);
                } else {
                    if (item.hasInterfaceBackup()) {
                        ictx.startTag(namespaceIndex, BACKUP_ELEMENT_NAME);
                        InterfaceMapper interfaceMapper = new InterfaceMapper();
                        interfaceMapper.marshal(item.getInterfaceBackup(), ictx);
                        ictx.endTag(namespaceIndex, BACKUP_ELEMENT_NAME);
                    }
                    ictx.endTag(namespaceIndex, INSTANCE_ELEMENT_NAME);
                }
            }
            ictx.endTag(namespaceIndex, INSTANCELIST_ELEMENT_NAME);
        }
        // output netlists
        if (netlist.hasNetList()) {
            ictx.startTagAttributes(namespaceIndex, NETLIST_ELEMENT_NAME);
            ictx.closeStartContent();
            for (int a = 0; a < netlist.getNetList().size(); a++) {
                Net net = (Net) netlist.getNetList().get(a);
                // Nets without connections are not written, so they are lost on a save and reload.
                if (!net.hasConnectionList())
                    continue;
                ictx.startTagAttributes(namespaceIndex, NET_ELEMENT_NAME);
                // write ID and name as attribute
                ictx.attribute(namespaceIndex, ID_ATTRIBUTE_NAME, net.getInstID());
                // write name only, if it's not identical to ID
                if (net.getInstID() != net.getInstName())
                    ictx.attribute(namespaceIndex, NAME_ATTRIBUTE_NAME, net.getInstName());
                ictx.closeStartContent();
                for (int b = 0; b < net.getConnectionList().size(); b++) {
                    Connection connection = (Connection) net.getConnectionList().get(b);
                    ictx.startTagAttributes(namespaceIndex, SEGMENT_ELEMENT_NAME);
                    ictx.closeStartContent();
                    // Each connection becomes a segment with two endpoints. On reading,
                    // consecutive endpoints of one segment are paired, so a segment written by
                    // other means as A, B, C yields A-B and B-C.
                    marshal(ictx, netlist, connection.m_componentID1, connection.m_connectorID1);
                    marshal(ictx, netlist, connection.m_componentID2, connection.m_connectorID2);
                    ictx.endTag(namespaceIndex, SEGMENT_ELEMENT_NAME);
                }
                ictx.endTag(namespaceIndex, NET_ELEMENT_NAME);
            }
            ictx.endTag(namespaceIndex, NETLIST_ELEMENT_NAME);
        }
        ictx.endTag(namespaceIndex, m_name);
    }

    /**
     * Writes one segment endpoint. componentId is expected to name an item of the netlist. A
     * vertex is written with its position. Any other item is written as a node only when it has a
     * non-empty connector; otherwise nothing is written, and the segment cannot form a connection
     * on reading.
     */
    private void marshal(IMarshallingContext ictx, Netlist netlist, String componentId, String connectorId)
            throws XMLException {
        ItemInstance item = netlist.getItemByID(componentId);
        if (item.isVertex()) {
            ictx.startTagAttributes(namespaceIndex, VERTEX_ELEMENT_NAME);
            ictx.attribute(namespaceIndex, X_PROPERTY_NAME, Float.valueOf(item.getPosition().x));
            ictx.attribute(namespaceIndex, Y_PROPERTY_NAME, Float.valueOf(item.getPosition().y));
            ictx.closeStartEmpty();
        } else if ((connectorId != null) && !connectorId.equals("")) {
            ictx.startTagAttributes(namespaceIndex, NODE_ELEMENT_NAME);
            ictx.attribute(namespaceIndex, IDREF_ATTRIBUTE_NAME, componentId);
            ictx.attribute(namespaceIndex, CONNECTOR_ATTRIBUTE_NAME, connectorId);
            ictx.closeStartEmpty();
        }
    }

    /**
     * netlist mapper: unmarshalling
     *
     * @param obj  optional Netlist object to be updated (extended) with input data
     * @param ictx JiBX unmarshalling context for data input
     * @return updated Netlist object
     * @throws XMLException on JiBX unmarshalling errors
     */
    public Netlist unmarshal(Netlist obj, IUnmarshallingContext ictx) throws XMLException {
        // With a given netlist, items and nets are appended to it, while its name and domain are
        // overwritten below.
        if (obj == null)
            obj = new Netlist();
        // prevent reading wrong Mapping:
        if (!ictx.isAt(namespace, m_name)) {
            ictx.throwStartTagNameError(namespace, m_name);
        }
        // take over data or set default
        obj.setName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME, "undefined"));
        // read domain identifier
        obj.setDomain(ictx.attributeText(namespace, XML_ATTR_DOMAIN, DOMAIN_NETLIST_NAME));
        ictx.parsePastStartTag(namespace, m_name);
        // input instance list
        if (ictx.isAt(namespace, INSTANCELIST_ELEMENT_NAME)) {
            ictx.parsePastStartTag(namespace, INSTANCELIST_ELEMENT_NAME);
            // Reads up to the end tag of instancelist. Unknown elements are skipped without
            // creating an item.
            while (!ictx.isEnd()) {
                // read instances
                PropertyTree properties = new PropertyTree();
                // Stays null for skipped elements, so the property step below does nothing for
                // them.
                ItemInstance item = null;
                // normal component instance:
                if (ictx.isAt(namespace, INSTANCE_ELEMENT_NAME)) {
                    item = new ItemInstance();
                    // read source and replace back slashes with forward slashes (Unix convention)
                    String source = ictx.attributeText(namespace, COMPONENT_ATTRIBUTE_NAME);
                    item.setSource(source.replace('\\', '/'));
                    // read component data from XML file
                    item.setInstID(ictx.attributeText(namespace, ID_ATTRIBUTE_NAME));
                    item.setName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME));
                    ictx.parsePastStartTag(namespace, INSTANCE_ELEMENT_NAME);
                    while (!ictx.isEnd()) {
                        // read optional instance properties
                        if (ictx.isAt(namespace, "properties")) {
                            // Several properties elements are merged, and later keys replace
                            // earlier ones.
                            properties.putAll(unmarshalProperties(ictx));
                        }
                        // nestled interface backup
                        else if (ictx.isAt(namespace, BACKUP_ELEMENT_NAME)) {
                            ictx.parsePastStartTag(namespace, BACKUP_ELEMENT_NAME);
                            InterfaceMapper interfaceMapper = new InterfaceMapper();
                            Interface iface = (Interface) interfaceMapper.unmarshal(null, ictx);
                            item.setInterfaceBackup(iface);
                            ictx.parsePastEndTag(namespace, BACKUP_ELEMENT_NAME);
                        } else
                            XmlUtils.readContent(ictx);
                    }
                    ictx.parsePastEndTag(namespace, INSTANCE_ELEMENT_NAME);
                    // The item is added before its properties are applied below. Those changes go
                    // to the same object, so they still take effect.
                    obj.addToItemList(item);
                }
                // input instance:
                else if (ictx.isAt(namespace, INPUT_ELEMENT_NAME)) {
                    item = new ItemInstance();
                    item.setAsInput(true);
                    // read component data from XML file
                    item.setInstID(ictx.attributeText(namespace, ID_ATTRIBUTE_NAME));
                    item.setName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME));
                    ictx.parsePastStartTag(namespace, INPUT_ELEMENT_NAME);
                    // read optional instance properties
                    properties.putAll(unmarshalProperties(ictx));
                    ictx.parsePastEndTag(namespace, INPUT_ELEMENT_NAME);
                    obj.addToItemList(item);
                }
                // output instance:
                else if (ictx.isAt(namespace, OUTPUT_ELEMENT_NAME)) {
                    item = new ItemInstance();
                    item.setAsOutput(true);
                    // read component data from XML file
                    item.setInstID(ictx.attributeText(namespace, ID_ATTRIBUTE_NAME));
                    item.setName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME));
                    ictx.parsePastStartTag(namespace, OUTPUT_ELEMENT_NAME);
                    // read optional instance properties
                    properties.putAll(unmarshalProperties(ictx));
                    ictx.parsePastEndTag(namespace, OUTPUT_ELEMENT_NAME);
                    obj.addToItemList(item);
                }
                // generic instance:
                else if (ictx.isAt(namespace, GENERIC_ELEMENT_NAME)) {
                    item = new ItemInstance();
                    item.setAsGeneric(true);
                    // read component data from XML file
                    item.setInstID(ictx.attributeText(namespace, ID_ATTRIBUTE_NAME));
                    item.setName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME));
                    ictx.parsePastStartTag(namespace, GENERIC_ELEMENT_NAME);
                    while (!ictx.isEnd()) {
                        // read optional instance properties
                        if (ictx.isAt(namespace, "properties")) {
                            properties.putAll(unmarshalProperties(ictx));
                        }
                        // nestled backup interface
                        else if (ictx.isAt(namespace, BACKUP_ELEMENT_NAME)) {
                            ictx.parsePastStartTag(namespace, BACKUP_ELEMENT_NAME);
                            InterfaceMapper interfaceMapper = new InterfaceMapper();
                            Interface iface = (Interface) interfaceMapper.unmarshal(null, ictx);
                            item.setInterfaceBackup(iface);
                            ictx.parsePastEndTag(namespace, BACKUP_ELEMENT_NAME);
                        } else
                            XmlUtils.readContent(ictx);
                    }
                    ictx.parsePastEndTag(namespace, GENERIC_ELEMENT_NAME);
                    obj.addToItemList(item);
                }
                // skip other elements
                else
                    XmlUtils.readContent(ictx);
                // write read properties into created item (if any)
                if (item != null) {
                    // extra handling for position and transformation:
                    if (properties.containsKey(X_PROPERTY_NAME) && properties.containsKey(Y_PROPERTY_NAME)) {
                        int xData = properties.getInt(X_PROPERTY_NAME, 0);
                        int yData = properties.getInt(Y_PROPERTY_NAME, 0);
                        item.setPosition(new FloatPoint(xData, yData));
                        properties.remove(X_PROPERTY_NAME);
                        properties.remove(Y_PROPERTY_NAME);
                    }
                    // Removed after use so the transformation is not also kept as an instance
                    // property.
                    if (properties.containsKey(TRANSFORMATION_PROPERTY_NAME)) {
                        item.getTransformation().setTransformationString(properties.get(TRANSFORMATION_PROPERTY_NAME, ""));
                        properties.remove(TRANSFORMATION_PROPERTY_NAME);
                    }
                    // With no properties left, the item's instance properties are not set at all.
                    if (!properties.isEmpty()) {
                        item.setInstProperties(properties);
                    }
                }
            }
            ictx.parsePastEndTag(namespace, INSTANCELIST_ELEMENT_NAME);
        }
        // read netlists
        int vertex_id = 0;
        if (ictx.isAt(namespace, NETLIST_ELEMENT_NAME)) {
            ictx.parsePastStartTag(namespace, NETLIST_ELEMENT_NAME);
            while (!ictx.isEnd()) {
                if (ictx.isAt(namespace, NET_ELEMENT_NAME)) {
                    Net net = new Net();
                    // read net ID and name
                    String netID = ictx.attributeText(namespace, ID_ATTRIBUTE_NAME);
                    net.setInstID(netID);
                    // use ID value as default if name is omitted:
                    net.setInstName(ictx.attributeText(namespace, NAME_ATTRIBUTE_NAME, netID));
                    ictx.parsePastStartTag(namespace, NET_ELEMENT_NAME);
                    while (!ictx.isEnd()) {
                        if (ictx.isAt(namespace, SEGMENT_ELEMENT_NAME)) {

                            // A sliding pair over the endpoints of one segment: data is the latest
                            // endpoint and preData the one before it.
                            String[] preData = null;
                            String[] data = null;
                            ictx.parsePastStartTag(namespace, SEGMENT_ELEMENT_NAME);
                            while (!ictx.isEnd()) {
                                if (ictx.isAt(namespace, NODE_ELEMENT_NAME)) {
                                    preData = data;
                                    data = new String[2];
                                    data[0] = ictx.attributeText(namespace, IDREF_ATTRIBUTE_NAME);
                                    data[1] = ictx.attributeText(namespace, CONNECTOR_ATTRIBUTE_NAME);
                                    ictx.parsePastEndTag(namespace, NODE_ELEMENT_NAME);
                                } else if (ictx.isAt(namespace, VERTEX_ELEMENT_NAME)) {
                                    preData = data;
                                    data = new String[2];
                                    FloatPoint point = new FloatPoint(ictx.attributeFloat(namespace, X_PROPERTY_NAME),
                                            ictx.attributeFloat(namespace, Y_PROPERTY_NAME));
                                    // search for existing vertex:
                                    ItemInstance vertexItem = obj.getVertexItemByPosition(point);
                                    // if no matching vertex found, add new vertex to netlist:
                                    if (vertexItem == null) {
                                        vertexItem = new ItemInstance();
                                        vertexItem.setAsVertex(true);
                                        vertexItem.setPosition(point);
                                        vertexItem.setInstID("V_" + vertex_id++);
                                        obj.addToItemList(vertexItem);
                                    }
                                    data[0] = vertexItem.getInstID();
                                    // An empty connector marks a vertex endpoint. When writing,
                                    // vertex items are recognised by the item itself, not by this
                                    // value.
                                    data[1] = "";
                                    ictx.parsePastEndTag(namespace, VERTEX_ELEMENT_NAME);
                                } else {
                                    XmlUtils.readContent(ictx);
                                    continue;
                                }
                                // Each endpoint after the first in a segment joins the endpoint
                                // before it.
                                if ((preData != null) && (data != null))
                                    net.addToConnectionList(
                                            new Connection(preData[0], preData[1], data[0], data[1]));
                            }
                            ictx.parsePastEndTag(namespace, SEGMENT_ELEMENT_NAME);
                        } else
                            XmlUtils.readContent(ictx);
                    }
                    ictx.parsePastEndTag(namespace, NET_ELEMENT_NAME);
                    obj.addToNetList(net);
                } else
                    XmlUtils.readContent(ictx);
            }
            // end currently processed element (= NETLIST_ELEMENT_NAME)
            ictx.parsePastEndTag(namespace, NETLIST_ELEMENT_NAME);
        } // end of NETLISTS element
        ictx.parsePastEndTag(namespace, m_name);
        // Verification runs only when both the library list and the file are set. Otherwise the
        // problem list keeps its earlier value, which is null if no verification ever ran.
        if (m_libraryList == null || m_file == null)
            return obj;
        // settings loaded: library list and file may be used for netlist verification
        m_problemList = NetlistVerifier.verify(obj, m_libraryList, m_file);
        return obj;
    }

    /**
     * Merges consecutive properties elements. Returns an empty tree when the context is not at
     * one.
     */
    private IProperties unmarshalProperties(IUnmarshallingContext ictx) throws XMLException {
        PropertyTree properties = new PropertyTree();
        while (!ictx.isEnd() && ictx.isAt(namespace, "properties"))
            properties.putAll((IProperties) new PreferencesMarshaller().unmarshal(null, ictx));
        return properties;
    }

    public boolean isPresent(IUnmarshallingContext ictx) throws XMLException {
        return false;
    }
    public boolean isExtension(int index) {
        return false;
    }

    public AbstractEntity createEntity() {
        return new Netlist();
    }

    /**
     * marshal netlist data to OutputStream in pure format without any header
     * and without XML document encoding prolog (for copy/paste usage)
     *
     * @param netlist Netlist to be marshalled
     * @param baos    output stream for data
     * @throws XMLException on XML errors
     */
    public void marshalRawCopyPasteData(Netlist netlist, ByteArrayOutputStream baos) throws XMLException {
        // Namespace index 0 is the empty namespace and index 1 is the XML namespace. A mapper
        // built with the default constructor writes to index 0.
        String[] classNames = {Netlist.class.getName()};
        String[] mapperNames = {NetlistMapper.class.getName()};
        String[] uris = {"", "http://www.w3.org/XML/1998/namespace"};
        JiBXMarshallingContext mctx = new JiBXMarshallingContext(classNames, mapperNames, uris);
        // Output is indented by 2 and encoded as UTF-8, matching the encoding used by
        // unmarshalRawCopyPasteData.
        mctx.setIndent(COPYPASTE_OUTPUT_INDENT);
        mctx.setOutput(baos, COPYPASTE_OUTPUT_ENCODING);
        // The output holds only the m_name element, with no copypaste wrapper around it.
        marshal(netlist, mctx);
        // write out buffered data:
        mctx.endDocument();
    }

    /**
     * unmarshal netlist data from InputStream in pure format without any header
     * and without XML document encoding prolog (for copy/paste usage)
     *
     * @param bais input stream with to be unmarshalled data
     * @return unmarshalled Netlist
     * @throws XMLException on XML errors
     */
    public Netlist unmarshalRawCopyPasteData(ByteArrayInputStream bais) throws XMLException {
        String[] mapperNames = {NetlistMapper.class.getName()};
        // A single entry with no namespace. The reading below uses this mapper's own namespace,
        // which is null with the default constructor.
        String[] namespaces = {null};
        String[] prefixes = {null};
        String[] uris = {};
        JiBXUnmarshallingContext umctx = new JiBXUnmarshallingContext(1, mapperNames, namespaces, prefixes, uris);
        umctx.setDocument(bais, COPYPASTE_OUTPUT_ENCODING);
        Netlist obj = new Netlist();
        // Without a leading copypaste element, nothing is read and an empty netlist is returned.
        if (umctx.isAt(null, COPYPASTE_ELEMENT_NAME)) {
            umctx.parsePastStartTag(null, COPYPASTE_ELEMENT_NAME);
            boolean hasRoot = false;
            // An optional velsato root may sit between copypaste and the chart element.
            if (umctx.isAt(null, ROOT_ELEMENT_NAME)) {
                hasRoot = true;
                umctx.parsePastStartTag(null, ROOT_ELEMENT_NAME);
            }
            // Fills obj in place. This also runs verification if the library list and file were
            // set on this mapper.
            unmarshal(obj, umctx);
            if (hasRoot) {
                umctx.parsePastEndTag(null, ROOT_ELEMENT_NAME);
            }
            umctx.parsePastEndTag(null, COPYPASTE_ELEMENT_NAME);
        }
        return obj;
    }
}
