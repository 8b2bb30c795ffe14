/*
 * Adapts IMarshallingContext onto an XmlMarshaller. Each call delegates to the same marshaller and
 * converts XmlBindingException, or IOException for the two write methods, into XMLException, and
 * most calls return this so they can be chained. init must run, directly or through the argument
 * constructor, before any other method, because the marshaller does not exist until then.
 */
package velsato.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import velsato.tools.PictureEdit.XmlBindingException;
import velsato.tools.PictureEdit.XmlMarshaller;

public class JiBXMarshallingContext implements IMarshallingContext {

	/**
	 * Null until init; every method below dereferences it.
	 */
	private XmlMarshaller m_context;

	public JiBXMarshallingContext(String[] nsuris, String[] nss, String[] ats)
	{
		init(nsuris, nss, ats);
	}

	/**
	 * Leaves the marshaller unset; init has to be called before use.
	 */
	public JiBXMarshallingContext()
	{
	}

	/**
	 * Each call builds a fresh marshaller that replaces the previous one.
	 */
	public void init(String[] nsuris, String[] nss, String[] ats) {
		m_context = new XmlMarshaller(nsuris, nss, ats, null);
	}

	public IMarshallingContext attribute(int idx, String name, Number value) throws XMLException {
		try {
			// The number is written as its toString text; for example, Integer 5 gives "5" and
			// Double 1.5 gives "1.5".
			m_context.attribute(idx, name, value.toString());
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext attribute(int idx, String name, String value) throws XMLException {
		try {
			m_context.attribute(idx, name, value);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext attribute(int idx, String name, boolean value) throws XMLException {
		try {
			// Concatenation yields "true" or "false".
			m_context.attribute(idx, name, value + "");
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext closeStartContent() throws XMLException {
		try {
			m_context.closeStartContent();
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext closeStartEmpty() throws XMLException {
		try {
			m_context.closeStartEmpty();
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext content(String value) throws XMLException {
		try {
			m_context.content(value);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * The int goes to the marshaller's own int overload rather than being turned into text here.
	 */
	public IMarshallingContext content(int value) throws XMLException {
		try {
			m_context.content(value);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public void endDocument() throws XMLException {
		try {
			m_context.endDocument();
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext endTag(int idx, String name) throws XMLException {
		try {
			m_context.endTag(idx, name);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * Nothing is caught here, so anything the marshaller raises passes through unchanged.
	 */
	public void setIndent(int indentsPerLevel) {
		m_context.setIndent(indentsPerLevel);
	}

	public void setOutput(OutputStream out, String encoding) throws XMLException {
		try {
			m_context.setOutput(out, encoding);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public void startDocument(String encoding) throws XMLException {
		try {
			// Only the encoding is supplied; the second argument is always null.
			m_context.startDocument(encoding, null);
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext startTag(int idx, String name) throws XMLException {
		try {
			m_context.startTag(idx, name);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext startTagAttributes(int idx, String name)	throws XMLException {
		try {
			m_context.startTagAttributes(idx, name);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * nsflags and prefixes are forwarded unchanged; this class does not check that their lengths
	 * match.
	 */
	public IMarshallingContext startTagNamespaces(int idx, String name, int[] nsflags, String[] prefixes) throws XMLException {
		try {
			m_context.startTagNamespaces(idx, name, nsflags, prefixes);
			return this;
		} catch (XmlBindingException e) {
			throw new XMLException(e);
		}
	}

	/**
	 * These two write methods catch IOException instead of XmlBindingException, but report it
	 * through the same XMLException type.
	 */
	public IMarshallingContext writeCData(String data) throws XMLException {
		try {
			m_context.writeCData(data);
			return this;
		} catch (IOException e) {
			throw new XMLException(e);
		}
	}

	public IMarshallingContext writeContent(String data) throws XMLException {
		try {
			m_context.writeContent(data);
			return this;
		} catch (IOException e) {
			throw new XMLException(e);
		}
	}

}
