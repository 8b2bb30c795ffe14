package velsato.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import velsato.util.xml.IMarshallingContext;
import velsato.util.xml.IUnmarshallingContext;
import velsato.util.xml.MarshallingContextFactory;
import velsato.util.xml.UnmarshallingContextFactory;
import velsato.util.xml.XMLException;

/**
 * XML utility methods.
 */

public final class XmlUtils {

	/**
	 * Wraps content in a <velsato version="1.0"> element. Content is re-parsed as UTF-8 and
	 * copied element by element, so it must be well-formed XML.
	 */
	public static void writeXml(String content, OutputStream os) throws IOException, XMLException {
		// write XML header
		IMarshallingContext mctx = MarshallingContextFactory.create("jibx", os);
		mctx.startTagAttributes(0, "velsato");
		mctx.attribute(0, "version", "1.0"); // $NON-NLS-1$ //$NON-NLS-2$
		mctx.closeStartContent();
		// copy content by unmarshalling then marshalling
		IUnmarshallingContext uctx = UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(content.getBytes("UTF-8")));
		copyElements(mctx, uctx);
		mctx.endTag(0, "velsato");
		mctx.endDocument();
	}

	/**
	 * Copies sibling elements until the enclosing end tag. An isEnd that throws, such as at the
	 * end of input, counts as the end.
	 */
	public static void copyElements(IMarshallingContext mctx, IUnmarshallingContext uctx) throws XMLException {
		boolean end;
		try {
		    end = uctx.isEnd();
		} catch (Exception e) {
		    end = true;
		}
		while (!end) {
			// copy starting tag
		    String name = uctx.getElementName();
			String uri = uctx.getElementNamespace();
			int acount = uctx.getAttributeCount();
			mctx.startTagAttributes(0, name);
			for (int i = 0; i < acount; i++) {
			    mctx.attribute(0, uctx.getAttributeName(i), uctx.getAttributeValue(i));
			}
			uctx.parsePastStartTag(uri, name);
			// copy all characters
			String str = uctx.accumulateText().trim();
			// An element with neither text nor children is written as an empty tag, and no end tag
			// follows it.
			boolean empty = uctx.isEnd() && (str == null || str.equals(""));
			if (empty) {
			    mctx.closeStartEmpty();
			} else {
			    mctx.closeStartContent();
			}
			// Only the text before the first child is kept, trimmed, and written as CDATA.
			if (str != null && str.length() > 0) {
			    mctx.writeCData(str);
			}
			// copy all nested elements
			while (!uctx.isEnd()) {
			    copyElements(mctx, uctx);
			}
			// copy ending tag
			uctx.parsePastEndTag(uri, name);
			if (!empty) {
			    mctx.endTag(0, name);
			}
			try {
			    end = uctx.isEnd();
			} catch (Exception e) {
			    end = true;
			}
		}
	}

	private static final String namespace = null;
	public static String readXml(InputStream in) throws IOException, XMLException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
		    bos.write(buf, 0, n);
		}
		byte[] b = bos.toByteArray();
		in.close();
		IUnmarshallingContext uctx = UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(b));
		// If the root is not <velsato>, or the wrapper holds nothing, the whole input is
		// returned, decoded with the platform charset.
		String content = null;
		// check for xml-header element
		if (uctx.isAt(namespace, "velsato")) {
			// get content if possibly contained here
			uctx.parsePastStartTag(namespace, "velsato");
			content = readContent(uctx);
			// step out of our wrapper element
			uctx.parsePastEndTag(namespace, "velsato");
		}
		if (content == null) {
		    content = new String(b);
		}
		return content;
	}

	/**
	 * Rebuilds the text of the sibling elements up to the enclosing end tag, with element text as
	 * CDATA. Returns null rather than "" when nothing was found.
	 */
	public static String readContent(IUnmarshallingContext uctx) throws XMLException {
		String content = "";
		// copy all elements
		while (!uctx.isEnd()) {
			// start sub element and copy attributes
			String name = uctx.getElementName();
			String uri = uctx.getElementNamespace();
			content += uctx.getText().trim();
			// A self-closing start tag has no end-tag text to append.
			boolean empty = content.trim().endsWith("/>");
			uctx.parsePastStartTag(uri, name);
			// copy all characters
			String str = uctx.accumulateText().trim();
			if (str != null && !str.equals("")) {
			    content += "<![CDATA[" + str + "]]>";
			}
			// copy whole sub tree
			str = readContent(uctx);
			if (str != null) {
			    content += str;
			}
			if (!empty) {
			    content += uctx.getText();
			}
			uctx.parsePastEndTag(uri, name);
		}
		return !content.equals("") ? content : null;
	}

	/**
	 * Keeps the root element's name and attributes, drops its children and inserts newContent
	 * verbatim. For example, "<a x="1"><b/></a>" with {"<c/>"} gives "<a x="1"><c/></a>". Input
	 * without an element is returned unchanged.
	 */
	public static String replaceContent(String xml, String[] newContent) throws XMLException {
		IUnmarshallingContext ctx;
		try {
			ctx = UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException ex) {
			// Falls back to the platform encoding only if UTF-8 is unsupported.
			ctx = UnmarshallingContextFactory.create("jibx", new ByteArrayInputStream(xml.getBytes()));
		}
		String result = xml;

		if (!ctx.isEnd()) {
			// copy starting element and attributes
			String content = "";
			String name = ctx.getName();
			int acount = ctx.getAttributeCount();
			String attributes = "<" + name;
			for (int i = 0; i < acount; i++) {
				String aname = ctx.getAttributeName(i);
				String aval = ctx.getAttributeValue(i);
				attributes += " " + aname + "=\"" + escapeAttr(aval) + "\"";
			}
			attributes += ">";
			ctx.parsePastStartTag(ctx.getNamespace(), ctx.getName());
			// skip whole sub tree within this element
			readContent(ctx);
			// combine to new content
			for (int i = 0; i < newContent.length; i++) { 
				content += newContent[i];
			}
			result = attributes + content + "</" + name + ">";
		}
		return result;
	}
	
	private static String escapeAttr(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	public static String stripXmlDeclaration(String xml) {
		//Strip xml declaration like: <?xml version="1.0" encoding="ISO-8859-1">
		if (xml.startsWith("<?")) {
			int beginXml = xml.indexOf("?>");
			// A result of 1 would be the "?>" inside "<?>", so that input is left unchanged.
			// "<?xml version="1.0"?> <a/>" becomes "<a/>".
			if (beginXml >= 2) {
				xml = xml.substring(beginXml+2).trim();
			}
		}
		return xml;
	}
}
