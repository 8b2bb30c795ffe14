package velsato.util.component;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * AbstractImplementationContent - abstrakte Implementierungsinhalte erzeugen
 * 
 * 
 */
public abstract class AbstractImplementationContent {

    /**
     * parent implementation
     */
    private Implementation m_implementation;

    /**
     * @return the domain parameter
     */
    public abstract String getDomain();

    /**
     * @param index binding index
     * @param ctx marshalling context
     * @throws XMLException on marshalling errors
     */
    public abstract void marshal(int index, IMarshallingContext ctx)
            throws XMLException;

    /**
     * @param uri unmarshalling context uri
     * @param ctx unmarshalling context
     * @throws XMLException on unmarshalling errors
     */
    public abstract void unmarshal(String uri, IUnmarshallingContext ctx)
            throws XMLException;

    /**
     * @return the parent implementation
     */
    public Implementation getParentImplementation() {

        // Not set by this class itself; stays null until setParentImplementation is called.
        return m_implementation;
    }

    /**
     * @param implementation the parent implementation
     */
    public void setParentImplementation(Implementation implementation) {

        // Only the link is stored; nothing here registers this content with the implementation.
        m_implementation = implementation;
    }
}
