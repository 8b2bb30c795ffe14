package velsato.util.component;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * An implementationadapter object.
 * 
 */
public class ImplementationAdapter {

	private AbstractImplementationContent m_content;
	
	private Implementation m_implementation;

	/**
	 * @return the implementation domain info of the implementation content
	 */
	public String getDomain() {
		// Requires content; without it there is no domain.
		return m_content.getDomain();
	}
	
	/**
	 * Sets the content of the adapter.
	 * @param content the content to be set.
	 */
	public void setContent(AbstractImplementationContent content) {
		m_content = content;
		// The parent link reaches the content whichever of setContent or setParentImplementation
		// is called first.
		if(m_implementation != null) {
			m_content.setParentImplementation(m_implementation);
		}
	}
	
	/**
	 * Gets the content of the adapter.
	 * @return the current content of the adapter.
	 */
	public AbstractImplementationContent getContent() {
		return m_content;
	}
	
	/**
	 * Performs the marshalling of the implementationadapter.
	 * @param index the start index of marshalling.
	 * @param ctx the marshallingcontext.
	 * @throws XMLException if the marshalling fails due to an exception.
	 */
	public void marshal(int index, IMarshallingContext ctx) throws XMLException {
		m_content.marshal(index, ctx);
	}
	
	/**
	 * Performs the unmarshalling of the implementationadapter.
	 * @param namespaceURI the namespaceURI.
	 * @param ctx the unmarshallingcontext.
	 * @throws XMLException if the unmarshalling fails due to an exception.
	 */
	public void unmarshal(String namespaceURI, IUnmarshallingContext ctx) throws XMLException {
		m_content.unmarshal(namespaceURI, ctx);
	}

	/**
	 * @param implementation the parent Implementation object 
	 */
	public void setParentImplementation(Implementation implementation) {
		m_implementation = implementation;
		
		if(m_content != null)
			m_content.setParentImplementation(m_implementation);
	}
	
	/**
	 * @return the parent implementation object
	 */
	public Implementation getParentImplementation() {
		return m_implementation;
	}
	
}
