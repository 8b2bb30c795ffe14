/*
 * Implements IMarshallingContext by forwarding every call to a single delegate held in m_context,
 * turning each checked exception from it into XMLException. The delegate exists only after init
 * runs, either directly or through the three-array constructor. With the no-argument constructor,
 * no other method may be called until init has been. Writer methods return this, so tag, attribute
 * and content calls can be chained. MarshallingContextFactory shows the expected order: init,
 * setIndent, setOutput, startDocument, and only then tags and content.
 */
package velsato.util.xml;

import java.io.IOException;
import java.io.OutputStream;

import velsato.tools.MelodyEdit.cA;
import velsato.tools.MelodyEdit.eX;

public class JiBXMarshallingContext implements IMarshallingContext {
	/**
	 * Set only by init and null until then, so every other method requires init to have run first.
	 */
	private eX m_context;

	public JiBXMarshallingContext() {
	}

	public JiBXMarshallingContext(String[] dflturis, String[] nsuris,
			String[] nspfxs) {
		init(dflturis, nsuris, nspfxs);
	}

	public void init(String[] dflturis, String[] nsuris, String[] nspfxs) {
		// Assigns a new delegate each time, so calling init again drops the old one along with
		// whatever output state it held.
		m_context = new eX(dflturis, nsuris, nspfxs, null);
	}

	public IMarshallingContext attribute(int index, String name, Number value)
			throws XMLException {
		try {
			// value.toString() becomes the attribute text, so a null value throws
			// NullPointerException before the delegate is reached.
			m_context.a(index, name, value.toString());
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext attribute(int index, String name, String value)
			throws XMLException {
		try {
			m_context.a(index, name, value);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext attribute(int index, String name, boolean value)
			throws XMLException {
		try {
			// String concatenation turns the boolean into the text "true" or "false".
			m_context.a(index, name, "" + value);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext closeStartContent() throws XMLException {
		try {
			m_context.a_3();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext closeStartEmpty() throws XMLException {
		try {
			m_context.b_2();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext content(String text) throws XMLException {
		try {
			m_context.a_4(text);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext content(int index) throws XMLException {
		try {
			m_context.a_5(index);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public void endDocument() throws XMLException {
		try {
			m_context.a();
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public IMarshallingContext endTag(int index, String name)
			throws XMLException {
		try {
			m_context.c(index, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public void setIndent(int spaces) {
		m_context.a(spaces);
	}

	public void setOutput(OutputStream output, String encoding)
			throws XMLException {
		try {
			m_context.a(output, encoding);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public void startDocument(String encoding) throws XMLException {
		try {
			m_context.a(encoding, null);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
	}

	public IMarshallingContext startTag(int index, String name)
			throws XMLException {
		try {
			m_context.a_2(index, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext startTagAttributes(int index, String name)
			throws XMLException {
		try {
			m_context.b(index, name);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext startTagNamespaces(int index, String name,
			int[] pfxidxs, String[] newuris) throws XMLException {
		try {
			m_context.a(index, name, pfxidxs, newuris);
		} catch (cA ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext writeCData(String text) throws XMLException {
		try {
			// Unlike the other writers, writeCData and writeContent catch IOException from the
			// delegate rather than cA, and still rethrow it as XMLException.
			m_context.b(text);
		} catch (IOException ex) {
			throw new XMLException(ex);
		}
		return this;
	}

	public IMarshallingContext writeContent(String text) throws XMLException {
		try {
			m_context.c(text);
		} catch (IOException ex) {
			throw new XMLException(ex);
		}
		return this;
	}
}
