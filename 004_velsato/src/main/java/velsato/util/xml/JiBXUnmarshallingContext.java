/*
 * Adapts IUnmarshallingContext onto an XmlUnmarshaller. The parse, attribute, element-name and
 * error-raising methods catch XmlBindingException and rethrow it as XMLException, so callers
 * handle a single exception type. The attribute-text default getter and the position,
 * attribute-index, namespace, name, prefix and text getters call straight through and catch
 * nothing, although most still declare XMLException. init, directly or through the argument
 * constructor, must come before any other call, because the unmarshaller is only created there.
 */
package velsato.util.xml;

import java.io.InputStream;
import java.util.Date;

import velsato.tools.PictureEdit.XmlBindingException;
import velsato.tools.PictureEdit.XmlUnmarshaller;

public class JiBXUnmarshallingContext implements IUnmarshallingContext {

	/**
	 * Null until init; every method dereferences it, so any use before init fails with
	 * NullPointerException.
	 */
	private XmlUnmarshaller m_context;

	/**
	 * Leaves the unmarshaller unset for a later init call.
	 */
	public JiBXUnmarshallingContext()
	{
	}
	
	public JiBXUnmarshallingContext(int i, String[] defns, String[] defuris, String[] nsdecls, String[] nsuris)
	{
		init(i, defns, defuris, nsdecls, nsuris);
	}

	/**
	 * Builds a new unmarshaller each time, replacing any earlier one; all five arguments are
	 * forwarded in order, and null is added as the last argument.
	 */
	public void init(int i, String[] defns, String[] defuris, String[] nsdecls,	String[] nsuris)
	{
		m_context = new XmlUnmarshaller(i, defns, defuris, nsdecls, nsuris, null);
	}
	
	/**
	 * Wrapped like every parse method: an XmlBindingException from accumulateText comes back as
	 * XMLException built from the original.
	 */
	public String accumulateText() throws XMLException {
		try {
			return m_context.accumulateText();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Each attribute type has two forms: this one passes only the namespace and name, and the next
	 * overload adds defval, which is handed through unchanged.
	 */
	public boolean attributeBoolean(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeBoolean(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public boolean attributeBoolean(String defuri, String name, boolean defval) throws XMLException {
		try {
			return m_context.attributeBoolean(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * The byte, char and short getters return the unmarshaller's value with no range check or cast
	 * here.
	 */
	public byte attributeByte(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeByte(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public byte attributeByte(String defuri, String name, byte defval) throws XMLException {
		try {
			return m_context.attributeByte(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public char attributeChar(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeChar(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public char attributeChar(String defuri, String name, char defval) throws XMLException {
		try {
			return m_context.attributeChar(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * The Date comes back as whatever object the unmarshaller returns; no conversion or copy is
	 * made here.
	 */
	public Date attributeDate(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeDate(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public Date attributeDate(String defuri, String name, Date defval) throws XMLException {
		try {
			return m_context.attributeDate(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}
	
	/**
	 * The floating-point and integer getters below follow the same two-form pattern; the numeric
	 * type is chosen by which method is called, not by the attribute text.
	 */
	public double attributeDouble(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeDouble(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public double attributeDouble(String defuri, String name, double defval) throws XMLException {
		try {
			return m_context.attributeDouble(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public float attributeFloat(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeFloat(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public float attributeFloat(String defuri, String name, float defval) throws XMLException {
		try {
			return m_context.attributeFloat(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public int attributeInt(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeInt(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public int attributeInt(String defuri, String name, int defval) throws XMLException {
		try {
			return m_context.attributeInt(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public long attributeLong(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeLong(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public long attributeLong(String defuri, String name, long defval) throws XMLException {
		try {
			return m_context.attributeLong(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public short attributeShort(String defuri, String name) throws XMLException {
		try {
			return m_context.attributeShort(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public short attributeShort(String defuri, String name, short defval) throws XMLException {
		try {
			return m_context.attributeShort(defuri, name, defval);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * The two-argument text getter is wrapped, unlike its three-argument overload right after it.
	 */
	public String attributeText(String defuri, String name)	throws XMLException {
		try {
			return m_context.attributeText(defuri, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * Declares no exception and catches nothing, so anything the unmarshaller raises here
	 * propagates unchanged.
	 */
	public String attributeText(String defuri, String name, String defval) {
		return m_context.attributeText(defuri, name, defval);
	}

	/**
	 * From here through getText, most methods only delegate; they declare XMLException but never
	 * construct one, so nothing the unmarshaller raises is converted.
	 */
	public String buildPositionString() throws XMLException {
		return m_context.buildPositionString();
	}

	public int getAttributeCount() throws XMLException {
		return m_context.getAttributeCount();
	}

	/**
	 * idx is forwarded unchecked; range handling is left to the unmarshaller.
	 */
	public String getAttributeName(int idx) throws XMLException {
		return m_context.getAttributeName(idx);
	}

	public String getAttributeNamespace(int idx) throws XMLException {
		return m_context.getAttributeNamespace(idx);
	}

	public String getAttributePrefix(int idx) throws XMLException {
		return m_context.getAttributePrefix(idx);
	}

	public String getAttributeValue(int idx) throws XMLException {
		return m_context.getAttributeValue(idx);
	}

	public String getDocumentName() {
		return m_context.getDocumentName();
	}

	/**
	 * The element name and namespace lookups are wrapped again, unlike the getters around them.
	 */
	public String getElementName() throws XMLException {
		try {
			return m_context.getElementName();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public String getElementNamespace() throws XMLException {
		try {
			return m_context.getElementNamespace();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public String getName() throws XMLException {
		return m_context.getName();
	}

	public String getNamespace() throws XMLException {
		return m_context.getNamespace();
	}

	public int getNamespaceCount() throws XMLException {
		return m_context.getNamespaceCount();
	}

	/**
	 * Returns the prefix from getNamespacePrefix at idx, not a count.
	 */
	public String getNamespaceCount(int idx) throws XMLException {
		return m_context.getNamespacePrefix(idx);
	}

	public String getNamespaceUri(int idx) throws XMLException {
		return m_context.getNamespaceUri(idx);
	}

	public String getPrefix() throws XMLException {
		return m_context.getPrefix();
	}

	public String getText() throws XMLException {
		return m_context.getText();
	}

	/**
	 * Reports the unmarshaller's answer as is; only a thrown XmlBindingException is converted.
	 */
	public boolean hasAttribute(String defns, String name) throws XMLException {
		try {
			return m_context.hasAttribute(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Like hasAttribute, returns the unmarshaller's boolean as is and converts only a thrown
	 * XmlBindingException.
	 */
	public boolean isAt(String defns, String name) throws XMLException {
		try {
			return m_context.isAt(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public boolean isEnd() throws XMLException {
		try {
			return m_context.isEnd();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public String parseContentText() throws XMLException {
		try {
			return m_context.parseContentText();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * Returns the unmarshaller's boolean, so a false result is not an error; only a thrown
	 * XmlBindingException becomes XMLException.
	 */
	public boolean parseIfStartTag(String defns, String name) throws XMLException {
		try {
			return m_context.parseIfStartTag(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * The four parse-past and parse-to methods return nothing; success is the absence of an
	 * exception.
	 */
	public void parsePastElement(String defns, String name) throws XMLException {
		try {
			m_context.parsePastElement(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public void parsePastEndTag(String defns, String name) throws XMLException {
		try {
			m_context.parsePastEndTag(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public void parsePastStartTag(String defns, String name) throws XMLException {
		try {
			m_context.parsePastStartTag(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public void parseToStartTag(String defns, String name) throws XMLException {
		try {
			m_context.parseToStartTag(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Any XmlBindingException raised while setting the stream and encoding surfaces as
	 * XMLException.
	 */
	public void setDocument(InputStream istream, String encoding) throws XMLException {
		try {
			m_context.setDocument(istream, encoding);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * These throw helpers exist to raise errors: whatever XmlBindingException the unmarshaller
	 * raises reaches the caller as XMLException, and if none is raised the method returns
	 * normally.
	 */
	public void throwEndTagNameError(String defns, String name)	throws XMLException {
		try {
			m_context.throwEndTagNameError(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public void throwException(String msg) throws XMLException {
		try {
			m_context.throwException(msg);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	public void throwStartTagException(String msg) throws XMLException {
		try {
			m_context.throwStartTagException(msg);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}

	/**
	 * Takes a namespace and name rather than a message, matching throwEndTagNameError above.
	 */
	public void throwStartTagNameError(String defns, String name) throws XMLException {
		try {
			m_context.throwStartTagNameError(defns, name);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}		
	}
	
}
