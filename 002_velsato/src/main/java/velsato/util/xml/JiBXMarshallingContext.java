package velsato.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;

/**
 * Wraps the JiBX marshalling context implementation. Same methods; the
 * JiBX exceptions are rethrown as XMLException.
 */
@SuppressWarnings("deprecation")
public class JiBXMarshallingContext implements IMarshallingContext {

	/*-------------------------------------------------------------------------
	 - Attributes
	 ------------------------------------------------------------------------*/
	private MarshallingContext m_context;

	/*-------------------------------------------------------------------------
	 - Object (de)construction
	 ------------------------------------------------------------------------*/
	/**
	 * Default constructor.
	 */
	public JiBXMarshallingContext() {
	}

	/**
	 * Constructor which initializes the marshaling context. The arguments
	 * are passed unchanged to the JiBX marshalling context.
	 */
	public JiBXMarshallingContext(String[] namespaces, String[] prefixes, String[] defaultns) {
		super();
		// The no-argument constructor skips this call and leaves m_context null. Until init runs,
		// every other method throws NullPointerException.
		init(namespaces, prefixes, defaultns);
	}

	/**
	 * Internal initialization. The arguments are passed unchanged to the
	 * JiBX marshalling context.
	 */
	public void init(String[] namespaces, String[] prefixes, String[] defaultns) {
		// Each call builds a new context, so calling init again drops the output target, indent
		// and open-tag state of the previous one. The last argument is always null here.
		m_context = new MarshallingContext(namespaces, prefixes, defaultns, null);
	}

	/*-------------------------------------------------------------------------
	 - Methods
	 ------------------------------------------------------------------------*/

	/**
	 * Write integer/long/short/byte attribute to current open start tag.
	 *
	 * @param	nsindex		namespace index
	 * @param	name		attribute name
	 * @param	val			attribute value
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext attribute(int nsindex, String name, Number val) throws XMLException {

		try {
			// A null val throws NullPointerException here, outside the catch, so it is not
			// wrapped. The text is whatever Number.toString gives: Integer 42 writes "42", Double
			// 1.5 writes "1.5".
			m_context.attribute(nsindex, name, val.toString());
			return this;
		} catch (JiBXException x) {
			// The JiBXException becomes the cause. The new message is the cause's toString, which
			// is its class name followed by its own message.
			throw new XMLException(x);
		}
	}

	/**
	 * Write String attribute to current open start tag.
	 *
	 * @param	nsindex		namespace index
	 * @param	name		attribute name
	 * @param	val			attribute value
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext attribute(int nsindex, String name, String val) throws XMLException {
		try {
			m_context.attribute(nsindex, name, val);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write boolean attribute to current open start tag.
	 *
	 * @param	nsindex		namespace index
	 * @param	name		attribute name
	 * @param	val			attribute value
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext attribute(int nsindex, String name, boolean val) throws XMLException {

		try {
			// Concatenating with an empty string writes the literal "true" or "false".
			m_context.attribute(nsindex, name, val + "");
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write closure of current open start tag so that content can follow.
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext closeStartContent() throws XMLException {

		try {
			m_context.closeStartContent();
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write closure of current open start tag which requires no content.
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext closeStartEmpty() throws XMLException {

		try {
			m_context.closeStartEmpty();
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write text content for element. This is the body of the element, if
	 * allowed by its content type.
	 *
	 * @param	text	text for element or attribute
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext content(String text) throws XMLException {

		try {
			m_context.content(text);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write integer/long/short/byte content for element. This is the body of
	 * the element, if allowed by its content type.
	 *
	 * @param	val		value for element or attribute
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext content(int val) throws XMLException {

		try {
			// Only int is accepted here. Byte and short widen to it implicitly, but a long needs
			// an explicit cast at the call site.
			m_context.content(val);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * End XML document.
	 *
	 * @exception	XMLException	on error
	 */
	public void endDocument() throws XMLException {

		try {
			m_context.endDocument();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write end tag.
	 *
	 * @param	nsindex		namespace index
	 * @param	name		element name
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext endTag(int nsindex, String name) throws XMLException {

		try {
			m_context.endTag(nsindex, name);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Set indenting behavior.
	 *
	 * @param	incr	indent increment (spaces to add to indent level when
	 *			indenting nested elements)
	 */
	public void setIndent(int incr) {
		// This call declares no checked exception, so nothing is wrapped. It still needs init to
		// have run first.
		m_context.setIndent(incr);
	}

	/**
	 * Set output stream and encoding. This sets (or resets) the output stream
	 * and encoding, so that multiple documents can be written using one
	 * binding factory and marshalling context. The resulting document will
	 * not have the XML processing instruction, nor any subsequently added
	 * attributes, comments, or namespaces.
	 *
	 * @param	os		output stream to be used in serializing object
	 * @param	enc		encoding to be used in serializing object
	 *
	 * @exception	XMLException	on error
	 */

	public void setOutput(OutputStream os, String enc) throws XMLException {
		try {
			// Rebinding the output lets one context write several documents. This wrapper never
			// closes the previous or the new stream, so the caller owns both.
			m_context.setOutput(os, enc);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Start XML document.
	 *
	 * @param	enc		encoding to add to processing instruction
	 *
	 * @exception	XMLException	on error
	 */
	public void startDocument(String enc) throws XMLException {
		try {
			// The second argument is always null, so callers choose only the encoding.
			m_context.startDocument(enc, null);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write start tag. A start tag without attributes, namespace definitions,
	 * or content can include the trailing slash specified by XML for an empty
	 * element. If not followed by {@link #closeStartContent} or {@link
	 * #closeStartEmpty} the start tag remains "open", and can accept attributes
	 * and (in the case of a document root element) namespace definitions. Once
	 * closed it is possible to write child element content, at which point the
	 * start tag cannot be modified further.
	 *
	 * @param	nsindex		element namespace index
	 * @param	name		element name
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext startTag(int nsindex, String name) throws XMLException {
		try {
			m_context.startTag(nsindex, name);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write attributes for already opened tag.
	 *
	 * @param	nsindex		element namespace index
	 * @param	name		element name
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext startTagAttributes(int nsindex, String name) throws XMLException {
		try {
			m_context.startTagAttributes(nsindex, name);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write namespace definitions for already opened tag.
	 *
	 * @param	nsindex		element namespace index
	 * @param	name		element name
	 * @param	namespaces	namespace index mappings
	 * @param	prefixes	namespace prefixes for attribute names by index
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */

	public IMarshallingContext startTagNamespaces(int nsindex, String name, int[] namespaces,
		String[] prefixes) throws XMLException {
		try {
			m_context.startTagNamespaces(nsindex, name, namespaces, prefixes);
			return this;
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Create a CDATA section as content with no possibility of defined entity
	 * references. If the data includes the "]]&gt;" sequence used to indicate
	 * the end of a CDATA section, the data is split into multiple CDATA
	 * sections.
	 *
	 * @param	text		CDATA section content
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */

	public IMarshallingContext writeCData(String text) throws XMLException {
		try {
			// writeCData and writeContent report failures as IOException rather than
			// JiBXException, so that is the exception caught and wrapped here.
			m_context.writeCData(text);
			return this;
		} catch (IOException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Write text content (PCDATA) as content being added to element. This is
	 * the body of the element, if allowed by its content type. The text
	 * provided is treated as intended PCDATA for an element body, so
	 * substitution for any defined entities is done at this point. The text
	 * content itself is usually specified as Java Unicode character string,
	 * which is then encoded to whatever character set is requested as the
	 * context output is generated.
	 *
	 * @param	text	text (PCDATA) for element body
	 *
	 * @return	this context, for stacked calls
	 *
	 * @exception	XMLException	on error
	 */
	public IMarshallingContext writeContent(String text) throws XMLException {
		try {
			m_context.writeContent(text);
			return this;
		} catch (IOException ioe) {
			throw new XMLException(ioe);
		}
	}
}
