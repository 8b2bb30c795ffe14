package velsato.util.component;

import java.util.Iterator;

import velsato.editor.XmlUtils;
import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.XMLException;

/**
 * A FALKO implementation object mapper. This reading and writing from and to XML files.
 * 
 */
public class ImplementationMapper {

	public static final String IMPLEMENTATION_ELEMENT_NAME = "implementation";
	/**
	 * Each adapter is written as a "layer" element whose domain attribute selects the content
	 * class when read.
	 */
	private static final String ADAPTER_ELEMENT_NAME = "layer";

	private static final String DOMAIN_ATTRIBUTE_NAME = "domain";
	
	// the uri of the falko namespace
	private String m_uri; 
	
	// the mapper index
	private int m_index;

	// the mapper index name
	private String m_name;
	
	/**
	 * Creates a new ImplementationMapper instance.
	 */
	public ImplementationMapper() {
		m_uri = null;
		m_index = 0;
		m_name = IMPLEMENTATION_ELEMENT_NAME;		
	}
	
	/**
	 * Creates a new ImplementationMapper instance.
	 * @param uri the uri of the falko namespace.
	 * @param index the mapper index.
	 * @param name the mapper index name.
	 */
	public ImplementationMapper(String uri, int index, String name) {
		m_uri = uri;
		m_index = index;
		m_name = name;
	}

	/**
	 * @return always false.
	 */
	public boolean isExtension(int arg0) {
		return false;
	}
	
	/**
	 * Writes the given implementation and all its adapters to the marshalling context.
	 */
	public void marshal(Implementation implementation, 
			IMarshallingContext ctx) throws XMLException {
		ctx.startTagAttributes(m_index, m_name);
		ctx.closeStartContent();
		
		// Adapters are written in HashMap iteration order, which is not defined.
		Iterator iterator = implementation.getAdapterList().iterator();
		while (iterator.hasNext())
		{
			ImplementationAdapter adapter = (ImplementationAdapter) iterator.next();
			marshalAdapter(adapter, ctx);
		}

		ctx.endTag(m_index, m_name);
	}
	
	/**
	 * Marshals the ImplementationAdapter
	 * @param adapter the adapter to marshal
	 * @param ctx the marshaling context
	 * @throws XMLException in case of exceptions
	 */
	public void marshalAdapter(ImplementationAdapter adapter, IMarshallingContext ctx) throws XMLException {
		ctx.startTagAttributes(m_index, ADAPTER_ELEMENT_NAME);
		ctx.attribute(m_index, DOMAIN_ATTRIBUTE_NAME, adapter.getDomain());
		ctx.closeStartContent();
		adapter.marshal(m_index, ctx);
		ctx.endTag(m_index, ADAPTER_ELEMENT_NAME);
	}

	/**
	 * Checks whether the context is at an implementation element.
	 */
	public boolean isPresent(IUnmarshallingContext ctx) throws XMLException {
		return ctx.isAt(m_uri, m_name);
	}

	/**
	 * Reads an implementation from the unmarshalling context.
	 */
	public Object unmarshal(Object obj, IUnmarshallingContext ctx) throws XMLException {
		Implementation implementation;
		if (obj == null) 
			implementation = new Implementation();
		else if (obj instanceof Implementation) 
			implementation = (Implementation) obj;
		else 
			throw new XMLException("Invalid object type for unmarshaller");
		
		if (!ctx.isAt(m_uri, m_name))
		{
			ctx.throwStartTagNameError(m_uri, m_name);
		}
		
		ctx.parsePastStartTag(m_uri, m_name);
		while (! ctx.isEnd()) {
			if (ctx.isAt(m_uri, ADAPTER_ELEMENT_NAME)) {
				// The domain must be read before the context moves past the layer's start tag.
				String domain = ctx.attributeText(m_uri, DOMAIN_ATTRIBUTE_NAME);
				ctx.parsePastStartTag(m_uri, ADAPTER_ELEMENT_NAME);

				AbstractImplementationContent content = ImplementationContentFactory.getImplementationContent(domain);
				if (content != null) {
					ImplementationAdapter adapter = new ImplementationAdapter();
					// Content is set before adding because addImplementationAdapter keys the
					// adapter by its content's domain.
					adapter.setContent(content);
					// The adapter is added before its body is read, so the content already has its
					// parent implementation while unmarshalling.
					implementation.addImplementationAdapter(adapter);
					adapter.unmarshal(m_uri, ctx);
				}
				else {
					// The body of a layer with an unknown domain is skipped; readContent reads up to
					// the layer's end tag.
					XmlUtils.readContent(ctx);
				}
				ctx.parsePastEndTag(m_uri, ADAPTER_ELEMENT_NAME);
			}
			else {
				// Elements other than layers are skipped.
				XmlUtils.readContent(ctx);
			}
		}		
		ctx.parsePastEndTag(m_uri, m_name);
		
		return implementation;
	}
}
