/*
 * Converts a ClassRef to and from one XML element that carries a name attribute and holds
 * javasource, instance, invoke, listener and runnable children. The namespace, binding index and
 * element name are set once by a constructor and shared by both directions. marshal writes the
 * children in a fixed order (sources, instance, invokes, then listeners), while unmarshal accepts
 * them in any order, may see them repeated, and skips unknown elements. marshalParameters writes
 * the connector and property children for both instance and invoke, and it closes the start tag
 * that its caller left open.
 */
package velsato.util.component;

import java.util.ArrayList;

import velsato.editor.XmlUtils;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * JiBX mapping Java Klasse
 * 
 * 
 */
public class ClassRefMapper {

    /** java class reference element name. */
    public static final String CLASSREF_ELEMENT_NAME = "classref";

    /** java source reference element name. */
    public static final String JAVASOURCE_ELEMENT_NAME = "javasource";

    /** instance element name. */
    private static final String INSTANCE_ELEMENT_NAME = "instance";

    /** connector element name. */
    private static final String CONNECTOR_ELEMENT_NAME = "connector";

    /** property element name. */
    private static final String PROPERTY_ELEMENT_NAME = "property";

    /** invoke element name. */
    private static final String INVOKE_ELEMENT_NAME = "invoke";

    /** listener elemnt name. */
    private static final String LISTENER_ELEMENT_NAME = "listener";

    /** runnable element name. */
    private static final String RUNNABLE_ELEMENT_NAME = "runnable";

    /** setter attribute name. */
    private static final String SETTER_ATTRIBUTE_NAME = "setter";

    /** name attribute name. */
    private static final String NAME_ATTRIBUTE_NAME = "name";

    /** ref attribute name. */
    private static final String REF_ATTRIBUTE_NAME = "ref";

    /** connector attribute name. */
    private static final String CONNECTOR_ATTRIBUTE_NAME = "connector";

    /** name space URI for binding. */
    private String m_uri;

    /** index for binding. */
    private int m_index;

    /** name of binding. */
    private String m_name;

    /**
     * Instanziiert string.. globale namespace
     */
    public ClassRefMapper() {

        // Defaults to no namespace, binding index 0 and the element name "classref".
        m_uri = null;
        m_index = 0;
        m_name = CLASSREF_ELEMENT_NAME;
    }

    /**
     * @param namespaceUri namespace
     * @param bindingIndex bindingUndex
     * @param elementName name
     */
    public ClassRefMapper(String namespaceUri, int bindingIndex,
        String elementName) {

        // Lets the same mapping run under another namespace, binding index or element name.
        m_uri = namespaceUri;
        m_index = bindingIndex;
        m_name = elementName;
    }

    /**
     * @param index index
     * @return always false
     */
    public boolean isExtension(int index) {

        // No binding index is treated as an extension of this mapping.
        return false;
    }

    /**
     * @param obj obj
     * @param ctx ctx
     * @throws XMLException xml exception 
     */
    public void marshal(Object obj, IMarshallingContext ctx) throws XMLException {

        // A wrong object type gives an XMLException, not a ClassCastException.
        if (!(obj instanceof ClassRef)) {
            throw new XMLException("Invalid object type for marshaller");
        }
        ClassRef cref = (ClassRef)obj;

        // The root always gets content and an explicit end tag, even when it has no children, so
        // the start tag is closed with closeStartContent.
        ctx.startTagAttributes(m_index, m_name);
        ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, cref.getName());
        ctx.closeStartContent();
        
        ArrayList sources = cref.getJavaSources();
        int size = sources.size();
        for (int i = 0; i < size; i++) {
            String source = (String)sources.get(i);
            // Each source string becomes an empty javasource element with the string in its ref
            // attribute.
            ctx.startTagAttributes(m_index, JAVASOURCE_ELEMENT_NAME);
            ctx.attribute(m_index, REF_ATTRIBUTE_NAME, source);
            ctx.closeStartEmpty();
        }

        // The instance start tag is opened here but left unclosed; marshalParameters closes it
        // either as empty or with content and an end tag.
        if (cref.isInstance()) {
            ctx.startTagAttributes(m_index, INSTANCE_ELEMENT_NAME);
            marshalParameters(cref.getParameters(), ctx, INSTANCE_ELEMENT_NAME);
        }

        ArrayList invokes = cref.getInvokes();
        size = invokes.size();
        for (int i = 0; i < size; i++) {
            ClassInvoke inv = (ClassInvoke)invokes.get(i);
            ctx.startTagAttributes(m_index, INVOKE_ELEMENT_NAME);
            ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, inv.getName());
            // The connector attribute is written only when the return value is an IfConnector; any
            // other return value adds no attribute.
            if ((inv.getReturn() != null)
                    && (inv.getReturn() instanceof IfConnector)) {
                IfConnector conn = (IfConnector)inv.getReturn();
                ctx.attribute(m_index, CONNECTOR_ATTRIBUTE_NAME,
                    conn.getId());
            }
            // This closes the invoke start tag, with name and optional connector already written,
            // and ends the element if it has parameters.
            marshalParameters(inv.getParameters(), ctx, INVOKE_ELEMENT_NAME);
        }

        ArrayList listener = cref.getListeners();
        size = listener.size();
        for (int i = 0; i < size; i++) {
        	ClassListener lis = (ClassListener)listener.get(i);
        	// A runnable element gets no name attribute; unmarshal gives it the name "runnable"
        	// again.
        	if (lis.isRunnable()) {
            	ctx.startTagAttributes(m_index, RUNNABLE_ELEMENT_NAME);
        	} else {
            	ctx.startTagAttributes(m_index, LISTENER_ELEMENT_NAME);
            	ctx.attribute(m_index, NAME_ATTRIBUTE_NAME, lis.getName());
        	}
            ctx.attribute(m_index, SETTER_ATTRIBUTE_NAME, lis.getSetter());
            // A listener parameter that is not an IfConnector, null included, writes no connector
            // attribute.
            if (lis.getParameter() instanceof IfConnector) {
                IfConnector conn = (IfConnector)lis.getParameter();
                ctx.attribute(m_index, CONNECTOR_ATTRIBUTE_NAME, conn.getId());
            }
            ctx.closeStartEmpty();
        }

        // This end tag must use the same name as the start tag at the top of the method.
        ctx.endTag(m_index, m_name);
    }

    /**
     * 
     * Parameter marshalling
     * 
     * @param parameters The parameters to marshall
     * @param ctx The JIBX context
     * @param elementName Name of the enclosing element to close
     * @throws XMLException On errors
     */
    private void marshalParameters(ArrayList parameters, IMarshallingContext ctx,
        String elementName)
        throws XMLException {

        // An empty list gives a self-closing element such as <instance/>, with no end tag.
        if (parameters.isEmpty()) {
            ctx.closeStartEmpty();
            return;
        }

        ctx.closeStartContent();
        int size = parameters.size();
        for (int i = 0; i < size; i++) {
            Object obj = parameters.get(i);
            // Entries that are neither IfConnector nor IfProperty write no element, so they are
            // left out of the output.
            if (obj instanceof IfConnector) {
                IfConnector icon = (IfConnector)obj;
                ctx.startTagAttributes(m_index, CONNECTOR_ELEMENT_NAME);
                ctx.attribute(m_index, REF_ATTRIBUTE_NAME, icon.getId());
                ctx.closeStartEmpty();
            } else if (obj instanceof IfProperty) {
                IfProperty iprop = (IfProperty)obj;
                ctx.startTagAttributes(m_index, PROPERTY_ELEMENT_NAME);
                ctx.attribute(m_index, REF_ATTRIBUTE_NAME, iprop.getId());
                ctx.closeStartEmpty();
            }
        }
        // elementName must match the tag the caller opened, or the output will not nest.
        ctx.endTag(m_index, elementName);
    }

    /**
     * @param ctx ctx
     * @return Returns true if is at start tag
     * @throws XMLException xml exception
     */
    public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {

        // True only when the parser is at this mapping's start tag under m_uri.
        return ctx.isAt(m_uri, m_name);
    }

    /**
     * @param obj obj
     * @param ctx ctx
     * @throws XMLException xml exc
     * @return object
     */
    public Object unmarshal(Object obj, IUnmarshallingContext ctx)
        throws XMLException {

        ClassRef cref;
        // With a null target a new ClassRef is built; otherwise the given one is filled in and
        // returned.
        if (obj == null) {
            cref = new ClassRef();
        } else {
            if (!(obj instanceof ClassRef)) {
                throw new XMLException("Invalid object type for unmarshaller");
            }
            cref = (ClassRef)obj;
        }

        // A start tag other than the expected root stops parsing with an error from the context.
        if (!ctx.isAt(m_uri, m_name)) {
            ctx.throwStartTagNameError(m_uri, m_name);
        }
        // Required attribute; optional attributes below use the form with a null default.
        String name = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
        cref.setName(name);
        ctx.parsePastStartTag(m_uri, m_name);

        // Children are read until the root's end tag, one element per pass.
        while (!ctx.isEnd()) {

            if (ctx.isAt(m_uri, INSTANCE_ELEMENT_NAME)) {

                // The flag is set before any children are read, so an empty <instance/> still
                // marks the ref as an instance.
                cref.setInstance(true);

                ctx.parsePastStartTag(m_uri, INSTANCE_ELEMENT_NAME);

                while (!ctx.isEnd()) {
                    if (ctx.isAt(m_uri, PROPERTY_ELEMENT_NAME)) {
                        String value = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
                        // Property and connector refs go into the same parameter list as strings,
                        // in document order.
                        cref.addParameter(value);
                        ctx.parsePastStartTag(m_uri, PROPERTY_ELEMENT_NAME);
                        ctx.parsePastEndTag(m_uri, PROPERTY_ELEMENT_NAME);
                    } else if (ctx.isAt(m_uri, CONNECTOR_ELEMENT_NAME)) {
                        String value = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
                        cref.addParameter(value);
                        ctx.parsePastStartTag(m_uri, CONNECTOR_ELEMENT_NAME);
                        ctx.parsePastEndTag(m_uri, CONNECTOR_ELEMENT_NAME);
                    } else {
                        // Any other child inside instance is read past and dropped.
                        XmlUtils.readContent(ctx);
                    }
                }

                // The instance end tag must be consumed before the outer loop checks the next
                // sibling.
                ctx.parsePastEndTag(m_uri, INSTANCE_ELEMENT_NAME);

            } else if (ctx.isAt(m_uri, INVOKE_ELEMENT_NAME)) {

                name = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
                ClassInvoke inv = new ClassInvoke(name);

                String value;
                // The connector attribute is optional; without it, setReturn is never called.
                if ((value = ctx.attributeText(m_uri, CONNECTOR_ATTRIBUTE_NAME, 
                                (String) null)) != null) {
                    inv.setReturn(value);
                }
                ctx.parsePastStartTag(m_uri, INVOKE_ELEMENT_NAME);

                while (!ctx.isEnd()) {
                    if (ctx.isAt(m_uri, PROPERTY_ELEMENT_NAME)) {
                        value = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
                        inv.addParameter(value);
                        ctx.parsePastStartTag(m_uri, PROPERTY_ELEMENT_NAME);
                        ctx.parsePastEndTag(m_uri, PROPERTY_ELEMENT_NAME);
                    } else if (ctx.isAt(m_uri, CONNECTOR_ELEMENT_NAME)) {
                        value = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
                        inv.addParameter(value);
                        ctx.parsePastStartTag(m_uri, CONNECTOR_ELEMENT_NAME);
                        ctx.parsePastEndTag(m_uri, CONNECTOR_ELEMENT_NAME);
                    } else {
                        XmlUtils.readContent(ctx);
                    }
                }

                ctx.parsePastEndTag(m_uri, INVOKE_ELEMENT_NAME);
                // The invoke is added only after its parameters and end tag are read, so an error
                // part way through adds nothing.
                cref.addInvoke(inv);

            } else if (ctx.isAt(m_uri, LISTENER_ELEMENT_NAME)) {

                name = ctx.attributeText(m_uri, NAME_ATTRIBUTE_NAME);
                String setter = ctx.attributeText(m_uri, SETTER_ATTRIBUTE_NAME);

                // The constructor takes the setter first and the name second.
                ClassListener listener = new ClassListener(setter, name);
                // A missing connector gives null, and setParameter is still called with it.
                String value = ctx.attributeText(m_uri, CONNECTOR_ATTRIBUTE_NAME,
                                (String) null);
                listener.setParameter(value);

                ctx.parsePastStartTag(m_uri, LISTENER_ELEMENT_NAME);
                ctx.parsePastEndTag(m_uri, LISTENER_ELEMENT_NAME);
                cref.addListener(listener);
                
            } else if (ctx.isAt(m_uri, RUNNABLE_ELEMENT_NAME)) {

                String setter = ctx.attributeText(m_uri, SETTER_ATTRIBUTE_NAME);

                // Runnable elements carry no name, so the element name stands in as the listener
                // name, together with the runnable flag.
                ClassListener listener = new ClassListener(setter, RUNNABLE_ELEMENT_NAME);
                listener.setRunnable(true);
                String value = ctx.attributeText(m_uri, CONNECTOR_ATTRIBUTE_NAME,
                                (String) null);
                listener.setParameter(value);

                ctx.parsePastStartTag(m_uri, RUNNABLE_ELEMENT_NAME);
                ctx.parsePastEndTag(m_uri, RUNNABLE_ELEMENT_NAME);
                cref.addListener(listener);
                
            } else if (ctx.isAt(m_uri, JAVASOURCE_ELEMENT_NAME)) {
                
                String ref = ctx.attributeText(m_uri, REF_ATTRIBUTE_NAME);
                // Each javasource adds one entry, so repeated elements add duplicates.
                cref.addJavaSource(ref);
                
                ctx.parsePastStartTag(m_uri, JAVASOURCE_ELEMENT_NAME);
                ctx.parsePastEndTag(m_uri, JAVASOURCE_ELEMENT_NAME);
                
            } else {
                // Unknown children of the root are read past so that parsing can go on.
                XmlUtils.readContent(ctx);
            }
        }

        // This consumes the root's end tag, which leaves the context at whatever follows this
        // element.
        ctx.parsePastEndTag(m_uri, m_name);

        return cref;
    }
}
