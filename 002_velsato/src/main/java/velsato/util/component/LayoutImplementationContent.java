/*
 * Holds a layout node tree as the implementation content of the layout domain and hands the XML of
 * a "layoutclass" element to LayoutMapper in both directions.
 */
package velsato.util.component;

import velsato.editor.LayoutNode;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class LayoutImplementationContent extends AbstractImplementationContent {

    public static final String LAYOUT_ELEMENT_NAME = "layout";
    public static final String DOMAIN = LAYOUT_ELEMENT_NAME;
    private static final String REF_ATTRIBUTE_NAME = "ref";
    
    private LayoutNode m_implementationData;

    @Override
    public void marshal(int index, IMarshallingContext ictx) throws XMLException {
	if (m_implementationData != null) {
	    // Writing uses an empty namespace URI with the caller's index, and the element is named
	    // layoutclass rather than layout.
	    LayoutMapper lm = new LayoutMapper("", index, "layoutclass");
	    lm.marshal(m_implementationData, ictx);
	}
    }

    @Override
    public void unmarshal(String uri, IUnmarshallingContext ictx) throws XMLException {
	if (ictx.isAt(uri, "layoutclass")) {
	     // Reading uses namespace index 0, and a fresh node replaces any earlier data before the
	     // mapper fills it.
	     LayoutMapper lm = new LayoutMapper(uri, 0, "layoutclass");
	     setImplementationData(new LayoutNode());
	     lm.unmarshal(m_implementationData, ictx);
	}
    }
    
    public void setImplementationData(LayoutNode node) {
	m_implementationData = node;
	// The node must not be null, since it is linked back to this content here.
	m_implementationData.layout = this;
    }
    
    public LayoutNode getImplementationData() {
	return m_implementationData;
    }

    @Override
    public String getDomain() {
	return DOMAIN;
    }
}
