package velsato.util.xml;

import java.io.InputStream;
import java.util.Date;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * Wraps the JiBX unmarshalling context implementation. Same methods; the
 * JiBX exceptions are rethrown as XMLException.
 */
@SuppressWarnings("deprecation")
public class JiBXUnmarshallingContext implements IUnmarshallingContext {

	/*-------------------------------------------------------------------------
	 - Attributes
	 ------------------------------------------------------------------------*/
	private UnmarshallingContext m_context;

	/*-------------------------------------------------------------------------
	 - Object (de)construction
	 ------------------------------------------------------------------------*/

	public JiBXUnmarshallingContext() {
	}

	/**
	 * Constructor which initializes the unmarshaling context. The arguments
	 * are passed unchanged to the JiBX unmarshalling context.
	 */
	public JiBXUnmarshallingContext(int flags, String[] uris, String[] prefixes,
		String[] attrnames, String[] defaultns) {

		super();
		// The no-argument constructor skips this call and leaves m_context null. Until init runs,
		// every other method throws NullPointerException.
		init(flags, uris, prefixes, attrnames, defaultns);
	}

	/**
	 * Internal initialization. The arguments are passed unchanged to the
	 * JiBX unmarshalling context.
	 */
	public void init(int flags, String[] uris, String[] prefixes,
		String[] attrnames, String[] defaultns) {

		// Calling init again replaces the context and discards the current document and parse
		// position. The last argument is always null here.
		m_context = new UnmarshallingContext(flags, uris, prefixes, attrnames, defaultns, null);
	}

	/*-------------------------------------------------------------------------
	 - Methods
	 ------------------------------------------------------------------------*/

	/**
	 * Accumulate text from current event until next start or end tag. After
	 * being called once this method should generally _not_ be called again,
	 * since successive calls may re-accumulate the same parsed text.
	 *
	 * @return	accumulated text
	 * @exception	XMLException	on error in parsing document
	 */
	public String accumulateText() throws XMLException {

		try {
			// Every JiBXException is kept as the cause, so its message and any position text it
			// carries stay reachable through getCause.
			return m_context.accumulateText();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access boolean attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a boolean value.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	booleand attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public boolean attributeBoolean(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeBoolean(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access boolean attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a boolean value.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	booleand attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public boolean attributeBoolean(String nsuri, String name, boolean def)
		throws XMLException {

		try {
			// Supplying a default does not end error handling. Any JiBXException the context still
			// raises arrives here as XMLException, so callers must handle it.
			return m_context.attributeBoolean(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access byte attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a byte.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	byte attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public byte attributeByte(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeByte(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access byte attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a byte.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	byte attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public byte attributeByte(String nsuri, String name, byte def) throws XMLException {

		try {
			return m_context.attributeByte(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access character attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a char.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	character attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public char attributeChar(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeChar(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access character attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a char.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	character attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public char attributeChar(String nsuri, String name, char def) throws XMLException {

		try {
			return m_context.attributeChar(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access Date attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * In addition to the usual parsing of character attribute content, this
	 * method will also try to parse the attribute content as a longer date
	 * and time format that includes the time of day. If unable to parse the
	 * content as a date, a recursive attempt is made to process it as a
	 * Calendar, and then as a number (in that order). For this version of the
	 * method an exception is generated if the specified attribute is not found
	 * or value cannot be processed as a Date.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	Date attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public Date attributeDate(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeDate(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access Date attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * In addition to the usual parsing of character attribute content, this
	 * method will also try to parse the attribute content as a longer date
	 * and time format that includes the time of day. If unable to parse the
	 * content as a date, a recursive attempt is made to process it as a
	 * Calendar, and then as a number (in that order). For this version of the
	 * method a default is returned if the specified attribute is not found
	 * or value cannot be processed as a Date.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	Date attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public Date attributeDate(String nsuri, String name, Date def) throws XMLException {

		try {
			// As with the other defaulted getters, a JiBXException raised despite def is still
			// rethrown as XMLException.
			return m_context.attributeDate(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access double attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a double.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	double attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public double attributeDouble(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeDouble(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access double attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a double.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	double attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public double attributeDouble(String nsuri, String name, double def) throws XMLException {

		try {
			return m_context.attributeDouble(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access float attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a float.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	float attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public float attributeFloat(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeFloat(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access float attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a float.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	float attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public float attributeFloat(String nsuri, String name, float def) throws XMLException {

		try {
			return m_context.attributeFloat(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access int attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a int.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	int attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public int attributeInt(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeInt(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}

	}

	/**
	 * Access int attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a int.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	int attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public int attributeInt(String nsuri, String name, int def) throws XMLException {

		try {
			return m_context.attributeInt(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access long attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a long.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	long attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public long attributeLong(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeLong(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access long attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a long.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	long attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public long attributeLong(String nsuri, String name, long def) throws XMLException {

		try {
			return m_context.attributeLong(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access short attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method an exception is generated if the
	 * specified attribute is not found or value is not a short.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	short attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public short attributeShort(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeShort(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access short attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method a default is returned if the
	 * specified attribute is not found or value is not a short.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	short attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public short attributeShort(String nsuri, String name, short def) throws XMLException {

		try {
			return m_context.attributeShort(nsuri, name, def);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access character attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method null is returned if the specified
	 * attribute is not found.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	String attribute value
	 * @exception	XMLException	on error in parsing attribute value
	 */
	public String attributeText(String nsuri, String name) throws XMLException {

		try {
			return m_context.attributeText(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Access character attribute value. The attribute is identified by the
	 * qualified name of the attribute, which must be specified exactly
	 * using the namespace prefix that is currently mapped to its namespace.
	 * For this version of the method the specified default is returned if
	 * the specified attribute is not found.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @param	def		default value
	 * @return	String attribute value
	 */
	public String attributeText(String nsuri, String name, String def) {

		// This is the only attribute getter without a try block. The context call declares no
		// checked exception, and this method declares none either.
		return m_context.attributeText(nsuri, name, def);
	}

	/**
	 * Build text string describing parsing position in document.
	 *
	 * @return	position string
	 * @exception	XMLException	on error in parsing document
	 */
	public String buildPositionString() throws XMLException {

		// The context call raises no checked exception, so the declared XMLException is never
		// thrown here. Only unchecked exceptions can leave this method.
		return m_context.buildPositionString();
	}

	/**
	 * Get number of attributes on current element.
	 *
	 * @return	number of attributes
	 * @exception	XMLException	on error in parsing document
	 */
	public int getAttributeCount() throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getAttributeCount();
	}

	/**
	 * Access attribute name. Retrieves the simple name if the attribute does
	 * not have a namespace on the current parse event.
	 *
	 * @param	index	attribute index
	 * @return	simple attribute name
	 * @exception	XMLException	on error in parsing document
	 */
	public String getAttributeName(int index) throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getAttributeName(index);
	}

	/**
	 * Access attribute namespace URI. Retrieves the empty string if the
	 * attribute does not have a namespace on the current parse event.
	 *
	 * @param	index	attribute index
	 * @return	attribute namespace URI, or empty string if no namespace
	 * @exception	XMLException	on error in parsing document
	 */
	public String getAttributeNamespace(int index) throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getAttributeNamespace(index);
	}

	/**
	 * Access attribute namespace prefix. Retrieves the empty string if the
	 * attribute does not have a namespace on the current parse event.
	 *
	 * @param	index	attribute index
	 * @return	attribute namespace prefix, or empty string if no namespace
	 * @exception	XMLException	on error in parsing document
	 */
	public String getAttributePrefix(int index) throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getAttributePrefix(index);
	}

	/**
	 * Access attribute value. Retrieves the value of the attribute on the
	 * current parse event. This must always be a start event, and the
	 * attribute index must be in the range defined by the attribute count
	 * for the element.
	 *
	 * @param	index	attribute index
	 * @return	attribute value
	 * @exception	XMLException	on error in parsing document
	 */
	public String getAttributeValue(int index) throws XMLException {

		// Nothing is wrapped here. Any failure the context reports, for instance on a bad index,
		// leaves as an unchecked exception rather than XMLException.
		return m_context.getAttributeValue(index);
	}

	/**
	 * Get name of document.
	 *
	 * @return	document name
	 */
	public String getDocumentName() {

		// Neither the context call nor this method declares a checked exception.
		return m_context.getDocumentName();
	}

	/**
	 * Get qualified name of element referenced by current start or end
	 * event. This combines the current element prefix and name into a single
	 * qualified name string. The result may not use the same prefix which was
	 * used in the referencing document, if differing prefixes are mapped to
	 * the same namespace.
	 *
	 * @return	qualified name of element for current event
	 * @exception	XMLException	on error in parsing document
	 */
	public String getElementName() throws XMLException {

		try {
			// Unlike getName, this call can raise JiBXException, so it is wrapped.
			return m_context.getElementName();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Get namespace URI of element referenced by current start or end event.
	 *
	 * @return	namespace URI of element for current event
	 * @exception	XMLException	on error in parsing document
	 */
	public String getElementNamespace() throws XMLException {

		try {
			// Unlike getNamespace, this call can raise JiBXException, so it is wrapped.
			return m_context.getElementNamespace();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Get name of element referenced by current start or end event. This
	 * retrieves the "simple" name, without any namespace prefix.
	 *
	 * @return	simple name of element for current event
	 * @exception	XMLException	on error in parsing document
	 */
	public String getName() throws XMLException {

		// No wrapping is done here. The declared XMLException is never thrown, and only unchecked
		// exceptions pass through.
		return m_context.getName();
	}

	/**
	 * Get namespace URI of element referenced by current start or end event.
	 * If an unrecognized event type is reported, such as PI or XML decl, an
	 * empty string is returned.
	 *
	 * @return	namespace URI of element for current event
	 * @exception	XMLException	on error in parsing document
	 */
	public String getNamespace() throws XMLException {

		// No wrapping is done here. Any failure leaves as an unchecked exception, not as
		// XMLException.
		return m_context.getNamespace();
	}

	/**
	 * Get number of namespaces declared on the current element.
	 *
	 * @return	number of namespace declarations on element
	 * @exception	XMLException	on error in parsing document
	 */
	public int getNamespaceCount() throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getNamespaceCount();
	}

	/**
	 * Get indexed namespace declaration prefix. Note that this is the
	 * prefix as used on the element, which can be different from any prefix
	 * assigned by JiBX code to the same namespace. If a specified prefix
	 * is already in use in the document, it is automatically remapped to
	 * a different prefix value.
	 *
	 * @param	index	namespace declaration index
	 * @return	namespace declaration prefix
	 * @exception	XMLException	on error in parsing document
	 */
	public String getNamespaceCount(int index) throws XMLException {

		// This yields the declaration prefix at index. The same index passed to getNamespaceUri
		// gives the URI of that declaration.
		return m_context.getNamespacePrefix(index);
	}

	/**
	 * Get namespace URI declared on the current element.
	 *
	 * @param	index	namespace declaration index
	 * @return	namespace URI declared at index
	 * @exception	XMLException	on error in parsing document
	 */
	public String getNamespaceUri(int index) throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getNamespaceUri(index);
	}

	/**
	 * Get namespace prefix of element referenced by current start or end
	 * event. The prefix will be empty if a default namespace, which may be a
	 * declaration as part of the element, is used. If an unrecognized event
	 * type is reported, such as PI or XML decl, an empty string is returned.
	 *
	 * @return	namespace prefix of element for current event
	 * @exception	XMLException	on error in parsing document
	 */
	public String getPrefix() throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getPrefix();
	}

	/**
	 * Get text for current parse event. Retrieves the actual text for any
	 * comments and text events, the data for CDATA events, as well as other
	 * content for PIs and DTD events.
	 *
	 * @return	current textual data
	 * @exception	XMLException	on error in parsing document
	 */
	public String getText() throws XMLException {

		// The call is passed through unwrapped, so XMLException is never thrown here.
		return m_context.getText();
	}

	/**
	 * Check whether current element contains a specified attribute. This
	 * only works with attribute names that use a namespace prefix which is
	 * currently mapped to the specified namespace URI.
	 *
	 * @param	nsuri	attribute namespace URI, or empty if default namespace
	 * @param	name	attribute name
	 * @return	<code>true</code> if element contains attribute,
	 * <code>false</code> if not
	 * @exception	XMLException	on error in parsing document
	 */
	public boolean hasAttribute(String nsuri, String name) throws XMLException {

		try {
			return m_context.hasAttribute(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Check whether current event is for specified element. Checks that the
	 * current event is a start tag event and that the element name matches
	 * the value indicated. This is generally only used by custom code, since
	 * generated code for unmarshalling will perform this check automatically.
	 *
	 * @param	nsuri	name of element namespace, or empty if default
	 * namespace
	 * @param	name	name of element to be checked against
	 * @return	<code>true</code> if this is a start tag and the name matches,
	 * <code>false</code> if not
	 * @exception	XMLException	on error in parsing document
	 */
	public boolean isAt(String nsuri, String name) throws XMLException {

		try {
			return m_context.isAt(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Check whether current event is for end of an element. Checks that the
	 * current event is an end tag event.
	 *
	 * @return	<code>true</code> if this is an end tag,
	 * <code>false</code> if not
	 * @exception	XMLException	on error in parsing document
	 */
	public boolean isEnd() throws XMLException {

		try {
			return m_context.isEnd();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Parse PCDATA element content from input stream. This consists of a start
	 * tag, the PCDATA text, an end tag, and is most frequently used when
	 * processing fields used by TextAccessor methods.
	 *
	 * @return	parsed PCDATA element content text
	 * @exception	XMLException	on error in parsing document
	 */
	public String parseContentText() throws XMLException {

		try {
			return m_context.parseContentText();
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Test if current parser position is at a start tag. If so, the start
	 * tag is parsed and the current position in the parse is advanced. If
	 * not, no parsing is performed.
	 *
	 * @param	nsuri	namespace URI for element name
	 * @param	name	simple element name
	 * @return	<code>true</code> if start tag parsed, <code>false</code> if no
	 * action occurred
	 * @exception	XMLException	on error in parsing document
	 */
	public boolean parseIfStartTag(String nsuri, String name) throws XMLException {

		try {
			// The returned flag tells whether the position moved. On false the caller is still at
			// the same event and may test it against another element.
			return m_context.parseIfStartTag(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Parse past start and end tags for entire element. Advances the current
	 * position to the next tag after the tags parsed for the element. The
	 * element must contain no content other than embedded start and end tags.
	 * Text content and CDATA sections are not allowed.
	 *
	 * @param	uri	namespace URI of element name
	 * @param	name	name of element
	 * @exception	XMLException	on error in parsing document
	 */
	public void parsePastElement(String uri, String name) throws XMLException {

		try {
			m_context.parsePastElement(uri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Parse past current end tag. If the current position does not match, an
	 * exception of type {@link XMLException} is
	 * thrown. Generally this method should only be called by customized
	 * unmarshalling code, rather than in a normal JiBX binding definition.
	 *
	 * @param	nsuri	namespace URI for element name
	 * @param	name	simple element name
	 * @exception	XMLException	on error in parsing document
	 */
	public void parsePastEndTag(String nsuri, String name) throws XMLException {

		try {
			m_context.parsePastEndTag(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Parse past current start tag. If the current position does not match,
	 * an exception of type {@link XMLException} is
	 * thrown. Generally this method should only be called by customized
	 * unmarshalling code, rather than in a normal JiBX binding definition.
	 *
	 * @param	nsuri	namespace URI for element name
	 * @param	name	simple element name
	 * @exception	XMLException	on error in parsing document
	 */
	public void parsePastStartTag(String nsuri, String name) throws XMLException {

		try {
			m_context.parsePastStartTag(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Parse to specified element for start. An exception is thrown if end of
	 * document is reached without finding a matching start tag.
	 *
	 * @param	nsuri	namespace URI for element name
	 * @param	name	simple element name
	 * @exception	XMLException	on error in parsing document
	 */
	public void parseToStartTag(String nsuri, String name) throws XMLException {

		try {
			m_context.parseToStartTag(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Set document (also initializes parser). Sets the input stream to be
	 * used while parsing the resulting document, and initializes the parser
	 * context to use this document.
	 *
	 * @param	istream	input stream used as document source
	 * @param	encoding	initial character encoding to be used in parsing
	 * document
	 * @exception	XMLException	on error in parsing document
	 */
	public void setDocument(InputStream istream, String encoding) throws XMLException {

		try {
			// Each call points parsing at the new stream. This wrapper never closes istream, so
			// the caller owns it.
			m_context.setDocument(istream, encoding);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Throws exception generated by current end tag name failure. This must
	 * be called by customized code that detects a mismatch between the
	 * expected and actual name of an end tag, either simple or qualified
	 * name. Generally this method should only be called by customized
	 * unmarshalling code, rather than in a normal JiBX binding definition.
	 *
	 * @param	nsuri	namespace URI mapped to start tag
	 * @param	name	simple element name mapped to start tag
	 * @exception	XMLException	on error name match
	 */
	public void throwEndTagNameError(String nsuri, String name) throws XMLException {

		try {
			// The name-mismatch JiBXException raised by the context is kept as the cause of the
			// XMLException.
			m_context.throwEndTagNameError(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Throw an exception with the specified text message, including information
	 * about the position in the document.
	 *
	 * @param	msg		message text
	 * @exception	XMLException	always
	 */
	public void throwException(String msg) throws XMLException {

		try {
			// The context signals by raising JiBXException, and that exception becomes the cause.
			// The position text it carries therefore survives in the XMLException.
			m_context.throwException(msg);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Throws exception generated by start tag name failure. This must be
	 * called by customized code that detects a mismatch between the current
	 * content and the one expected at start of an element.
	 *
	 * @param	msg		message text
	 * @exception	XMLException	on error name match
	 */
	public void throwStartTagException(String msg) throws XMLException {

		try {
			// The JiBXException raised by the context, with its position details, is kept as the
			// cause.
			m_context.throwStartTagException(msg);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

	/**
	 * Throws exception generated by start tag name failure. This will be
	 * called by generic structure handling code during unmarshalling when
	 * a mismatch is detected between the current content and the one
	 * expected at start of an element.
	 *
	 * @param	nsuri	namespace URI mapped to start tag
	 * @param	name	simple element name mapped to start tag
	 * @exception	XMLException	on error name match
	 */
	public void throwStartTagNameError(String nsuri, String name) throws XMLException {

		try {
			// The name-mismatch JiBXException raised by the context is kept as the cause of the
			// XMLException.
			m_context.throwStartTagNameError(nsuri, name);
		} catch (JiBXException x) {
			throw new XMLException(x);
		}
	}

}
