/*
 * Declares the reading side of the XML layer. A caller binds a stream with setDocument, moves
 * through tags with the parse methods, checks where it stands with isAt and isEnd, and reads the
 * text and attributes of the current element. Typed attribute readers come in pairs: one takes
 * only a namespace URI and a local name, and the other also takes a default value. Failures
 * surface as XMLException, and the throw methods let callers raise one from the current parse
 * state. JiBXUnmarshallingContext implements this by forwarding each call to a delegate that its
 * init method creates, so init must come before any other call there.
 */
package velsato.util.xml;

import java.io.InputStream;
import java.util.Date;

public interface IUnmarshallingContext {
	/**
	 * JiBXUnmarshallingContext forwards these five arguments to its delegate by position only, so
	 * callers must keep to this order of arrays.
	 */
	void init(int flags, String[] uris, String[] names, String[] prefixes,
			String[] types);

	String accumulateText() throws XMLException;

	boolean attributeBoolean(String uri, String name) throws XMLException;

	boolean attributeBoolean(String uri, String name, boolean defval)
			throws XMLException;

	byte attributeByte(String uri, String name) throws XMLException;

	byte attributeByte(String uri, String name, byte defval)
			throws XMLException;

	char attributeChar(String uri, String name) throws XMLException;

	char attributeChar(String uri, String name, char defval)
			throws XMLException;

	Date attributeDate(String uri, String name) throws XMLException;

	Date attributeDate(String uri, String name, Date defval)
			throws XMLException;

	double attributeDouble(String uri, String name) throws XMLException;

	double attributeDouble(String uri, String name, double defval)
			throws XMLException;

	float attributeFloat(String uri, String name) throws XMLException;

	float attributeFloat(String uri, String name, float defval)
			throws XMLException;

	int attributeInt(String uri, String name) throws XMLException;

	int attributeInt(String uri, String name, int defval) throws XMLException;

	long attributeLong(String uri, String name) throws XMLException;

	long attributeLong(String uri, String name, long defval)
			throws XMLException;

	short attributeShort(String uri, String name) throws XMLException;

	short attributeShort(String uri, String name, short defval)
			throws XMLException;

	String attributeText(String uri, String name) throws XMLException;

	/**
	 * Unlike every other attribute reader here, this one declares no XMLException, so callers need
	 * no try block around it.
	 */
	String attributeText(String uri, String name, String defval);

	String buildPositionString() throws XMLException;

	int getAttributeCount() throws XMLException;

	String getAttributeName(int index) throws XMLException;

	String getAttributeNamespace(int index) throws XMLException;

	String getAttributePrefix(int index) throws XMLException;

	String getAttributeValue(int index) throws XMLException;

	String getDocumentName();

	String getElementName() throws XMLException;

	String getElementNamespace() throws XMLException;

	String getName() throws XMLException;

	String getNamespace() throws XMLException;

	int getNamespaceCount() throws XMLException;

	String getNamespaceCount(int index) throws XMLException;

	String getNamespaceUri(int index) throws XMLException;

	String getPrefix() throws XMLException;

	String getText() throws XMLException;

	boolean hasAttribute(String uri, String name) throws XMLException;

	boolean isAt(String uri, String name) throws XMLException;

	boolean isEnd() throws XMLException;

	String parseContentText() throws XMLException;

	boolean parseIfStartTag(String uri, String tag) throws XMLException;

	void parsePastElement(String uri, String tag) throws XMLException;

	void parsePastEndTag(String uri, String tag) throws XMLException;

	void parsePastStartTag(String uri, String tag) throws XMLException;

	void parseToStartTag(String uri, String tag) throws XMLException;

	void setDocument(InputStream input, String encoding) throws XMLException;

	void throwEndTagNameError(String uri, String tag) throws XMLException;

	void throwException(String msg) throws XMLException;

	void throwStartTagException(String tag) throws XMLException;

	void throwStartTagNameError(String uri, String tag) throws XMLException;

}
