/*
 * Holds one ClassRef as an implementation's content and reads and writes it as a single "classref"
 * element through ClassRefMapper. marshal writes nothing while no reference is set. unmarshal acts
 * only when the context is positioned on that element; otherwise it consumes nothing and keeps the
 * current reference.
 */
package velsato.util.component;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * ClassImplementationContent - Implementierung durch Java Klasse
 * 
 * 
 */
public class ClassImplementationContent extends AbstractImplementationContent {

    /**
     * Domain parameter
     */
    public final static String DOMAIN = "classref";

    /**
     * java class reference.
     */
    private ClassRef m_classRef;

    /**
     * @param classRef the java class reference
     */
    public void setClassRef(ClassRef classRef) {

        m_classRef = classRef;
    }

    /**
     * @return the java classRef
     */
    public ClassRef getClassRef() {

        return m_classRef;
    }

    /*
     * (non-Javadoc)
     * @see
     * velsato.util.component.AbstractImplementationContent#marshal(int,
     * velsato.util.xml.IMarshallingContext)
     */
    public void marshal(int index, IMarshallingContext ctx) throws XMLException {

        if (m_classRef != null) {
            // The namespace is empty and the caller's binding index is passed on, so the element
            // is written under the same binding as the surrounding implementation output.
            ClassRefMapper crm = new ClassRefMapper("", index, ClassRefMapper.CLASSREF_ELEMENT_NAME);
            crm.marshal(m_classRef, ctx);
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * velsato.util.component.AbstractImplementationContent#unmarshal(java.
     * lang.String, velsato.util.xml.IUnmarshallingContext)
     */
    public void unmarshal(String uri, IUnmarshallingContext ctx) throws XMLException {

        // The check uses the given uri, so a classref element in another namespace is left unread.
        if (ctx.isAt(uri, ClassRefMapper.CLASSREF_ELEMENT_NAME)) {
            ClassRefMapper crm = new ClassRefMapper(uri, 0, ClassRefMapper.CLASSREF_ELEMENT_NAME);
            // Passing null makes the mapper build a fresh ClassRef, so any reference held before
            // is replaced rather than merged.
            m_classRef = (ClassRef) crm.unmarshal(null, ctx);
        }
    }

    /*
     * (non-Javadoc)
     * @see velsato.util.component.AbstractImplementationContent#
     * getDomain()
     */
    public String getDomain() {

        return DOMAIN;
    }
}
