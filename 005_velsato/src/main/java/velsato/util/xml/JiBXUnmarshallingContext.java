/*
 * Implements IUnmarshallingContext by forwarding each call to one delegate kept in m_context,
 * adding no parsing logic of its own. Most methods wrap the call in a try block and rethrow a cA
 * from the delegate as XMLException. A smaller group calls the delegate with no try block:
 * getAttributeCount, the index-based attribute and namespace getters, getName, getNamespace,
 * getPrefix, getText, buildPositionString, getDocumentName, and attributeText with a default. init
 * creates the delegate, either directly or from the five-argument constructor, and must run before
 * any other method.
 */
package velsato.util.xml;

import java.io.InputStream;
import java.util.Date;

import velsato.tools.MelodyEdit.cA;
import velsato.tools.MelodyEdit.cY;

public class JiBXUnmarshallingContext implements IUnmarshallingContext {
	/**
	 * Null until init assigns it. Every method dereferences it, so none may run before init.
	 */
	private cY m_context;

	public JiBXUnmarshallingContext() {
	}

	/**
	 * Passes its five arguments straight to init in the same order, so it behaves like the
	 * no-argument constructor followed by init.
	 */
	public JiBXUnmarshallingContext(int flags, String[] nsuris,
			String[] dflturis, String[] nspfxs, String[] names) {
		init(flags, nsuris, dflturis, nspfxs, names);
	}

	public void init(int flags, String[] nsuris, String[] dflturis,
			String[] nspfxs, String[] names) {
		// Builds a fresh delegate on each call, discarding any earlier one and whatever state it
		// held.
		m_context = new cY(flags, nsuris, dflturis, nspfxs, names, null);
	}

	public String accumulateText() throws XMLException {
		try {
			return m_context.b();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public boolean attributeBoolean(String uri, String name)
			throws XMLException {
		try {
			// Each two-argument typed reader calls its own delegate method (d_2, a_10, a_14 and so
			// on). Every defval overload instead calls the overloaded a, which Java resolves by
			// the static type of defval.
			return m_context.d_2(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public boolean attributeBoolean(String uri, String name, boolean defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public byte attributeByte(String uri, String name) throws XMLException {
		try {
			return m_context.a_10(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public byte attributeByte(String uri, String name, byte defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public char attributeChar(String uri, String name) throws XMLException {
		try {
			return m_context.a_14(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public char attributeChar(String uri, String name, char defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public Date attributeDate(String uri, String name) throws XMLException {
		try {
			return m_context.a_22(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public Date attributeDate(String uri, String name, Date defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public double attributeDouble(String uri, String name) throws XMLException {
		try {
			return m_context.a_20(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public double attributeDouble(String uri, String name, double defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public float attributeFloat(String uri, String name) throws XMLException {
		try {
			return m_context.a_18(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public float attributeFloat(String uri, String name, float defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public int attributeInt(String uri, String name) throws XMLException {
		try {
			return m_context.a_7(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public int attributeInt(String uri, String name, int defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public long attributeLong(String uri, String name) throws XMLException {
		try {
			return m_context.a_16(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public long attributeLong(String uri, String name, long defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public short attributeShort(String uri, String name) throws XMLException {
		try {
			return m_context.a_12(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public short attributeShort(String uri, String name, short defval)
			throws XMLException {
		try {
			return m_context.a(uri, name, defval);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public String attributeText(String uri, String name) throws XMLException {
		try {
			return m_context.a_6(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	/**
	 * The only attribute reader with neither a try block nor a throws clause; it hands the String
	 * default to the delegate's overloaded a directly.
	 */
	public String attributeText(String uri, String name, String defval) {
		return m_context.a(uri, name, defval);
	}

	/**
	 * Here and in the other getters without a try block, any exception the delegate call raises
	 * reaches the caller unchanged rather than as XMLException.
	 */
	public String buildPositionString() throws XMLException {
		return m_context.a();
	}

	public int getAttributeCount() throws XMLException {
		return m_context.a_24();
	}

	public String getAttributeName(int index) throws XMLException {
		return m_context.a(index);
	}

	public String getAttributeNamespace(int index) throws XMLException {
		return m_context.b(index);
	}

	public String getAttributePrefix(int index) throws XMLException {
		return m_context.c(index);
	}

	public String getAttributeValue(int index) throws XMLException {
		return m_context.d(index);
	}

	public String getDocumentName() {
		return m_context.f();
	}

	/**
	 * getElementName and getElementNamespace wrap their delegate calls, unlike getName and
	 * getNamespace, which call it with no try block.
	 */
	public String getElementName() throws XMLException {
		try {
			return m_context.d();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public String getElementNamespace() throws XMLException {
		try {
			return m_context.e();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public String getName() throws XMLException {
		return m_context.g();
	}

	public String getNamespace() throws XMLException {
		return m_context.h();
	}

	public int getNamespaceCount() throws XMLException {
		return m_context.b_6();
	}

	public String getNamespaceCount(int index) throws XMLException {
		return m_context.f(index);
	}

	public String getNamespaceUri(int index) throws XMLException {
		return m_context.e(index);
	}

	public String getPrefix() throws XMLException {
		return m_context.i();
	}

	public String getText() throws XMLException {
		return m_context.j();
	}

	public boolean hasAttribute(String ns, String name) throws XMLException {
		try {
			return m_context.b_3(ns, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public boolean isAt(String uri, String name) throws XMLException {
		try {
			return m_context.a_4(uri, name);

		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public boolean isEnd() throws XMLException {
		try {
			return m_context.a_5();

		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public String parseContentText() throws XMLException {
		try {
			return m_context.c_5();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public boolean parseIfStartTag(String uri, String tag) throws XMLException {
		try {
			return m_context.c_3(uri, tag);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void parsePastElement(String uri, String tag) throws XMLException {
		try {
			m_context.f(uri, tag);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void parsePastEndTag(String uri, String tag) throws XMLException {
		try {
			m_context.e(uri, tag);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void parsePastStartTag(String uri, String tag) throws XMLException {
		try {
			m_context.d(uri, tag);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void parseToStartTag(String uri, String tag) throws XMLException {
		try {
			m_context.c_2(uri, tag);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	/**
	 * The stream and encoding go to the delegate unchanged; this wrapper neither opens, buffers
	 * nor closes the stream.
	 */
	public void setDocument(InputStream input, String encoding)
			throws XMLException {
		try {
			m_context.a(input, encoding);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	/**
	 * All four throw methods call the delegate inside a try block, so a cA it raises reaches the
	 * caller as XMLException. The methods build no message themselves.
	 */
	public void throwEndTagNameError(String uri, String name)
			throws XMLException {
		try {
			m_context.b_2(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void throwException(String text) throws XMLException {
		try {
			m_context.b_5(text);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void throwStartTagException(String text) throws XMLException {
		try {
			m_context.a_23(text);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	/**
	 * Calls the delegate's two-argument a, a different overload from the three-argument a used by
	 * the defval readers.
	 */
	public void throwStartTagNameError(String uri, String name)
			throws XMLException {
		try {
			m_context.a(uri, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}
}
