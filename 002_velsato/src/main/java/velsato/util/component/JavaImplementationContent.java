/*
 * Reads and writes one empty "java" element whose "ref" attribute holds this content's reference
 * string, as the implementation content of the java domain.
 */
package velsato.util.component;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

public class JavaImplementationContent extends AbstractImplementationContent {

    public static final String JAVA_ELEMENT_NAME = "java";
    public static final String DOMAIN = JAVA_ELEMENT_NAME;
    private static final String REF_ATTRIBUTE_NAME = "ref";
    
    private String m_javaRef;
    
    @Override
    public void marshal(int index, IMarshallingContext ictx) throws XMLException {
	// When no reference is set, nothing is written, so the output has no java element at all.
	if (m_javaRef != null) {
	    ictx.startTagAttributes(index, JAVA_ELEMENT_NAME);
	    ictx.attribute(index, REF_ATTRIBUTE_NAME, m_javaRef);
	    ictx.closeStartEmpty();
	}
    }

    @Override
    public void unmarshal(String uri, IUnmarshallingContext ictx) throws XMLException {
	// If the context is not at a java element, nothing is read and the reference keeps its earlier
	// value.
	if (ictx.isAt(uri, JAVA_ELEMENT_NAME)) {
	     m_javaRef = ictx.attributeText(uri, REF_ATTRIBUTE_NAME);
	     ictx.parsePastEndTag(uri, JAVA_ELEMENT_NAME);
	}
    }

    @Override
    public String getDomain() {
	return DOMAIN;
    }
}
